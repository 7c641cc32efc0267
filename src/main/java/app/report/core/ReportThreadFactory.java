/*
 * Creates named report threads whose tasks are wrapped in PriorityRunnable, which lowers the
 * thread to background priority before running each task.
 */
package app.report.core;

import java.util.concurrent.ThreadFactory;

class ReportThreadFactory implements ThreadFactory
{
  final ReporterImpl reporter;
  
  ReportThreadFactory(ReporterImpl reporter)
  {
    this.reporter = reporter;
  }
  
  public Thread newThread(Runnable r)
  {
    return new Thread(new PriorityRunnable(this, r), "KInfocClient:reportThread");
  }
}
