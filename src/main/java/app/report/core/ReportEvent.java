/*
 * Base for named events whose toString text goes to the shared reporter under the event name;
 * report() passes false. Nothing is sent when no reporter exists.
 */
package app.report.core;

import app.report.ReporterClient;

public abstract class ReportEvent
{
  public abstract String getName();
  
  public void report()
  {
    reportNow(false);
  }
  
  public void reportNow(boolean flushNow)
  {
    if ((ReporterClient.getInstance() != null) && (ReporterClient.getInstance().getReporter() != null)) {
      ReporterClient.getInstance().getReporter().report(getName(), toString(), flushNow, null);
    }
  }
  
  public abstract String toString();
}
