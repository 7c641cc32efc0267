package app.report.core;

import android.os.Process;

class PriorityRunnable implements Runnable
{
  final ReportThreadFactory owner;
  final Runnable task;
  
  PriorityRunnable(ReportThreadFactory owner, Runnable task)
  {
    this.owner = owner;
    this.task = task;
  }
  
  /**
   * The background priority puts report work below normal threads.
   */
  public void run()
  {
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    this.task.run();
  }
}
