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
   * Priority 10 puts report work below normal threads.
   */
  public void run()
  {
    Process.setThreadPriority(10);
    this.task.run();
  }
}
