/*
 * Declares how a poster reports each record as sent, with server time, or failed.
 */
package app.report.core;

public abstract interface PosterCallbacks
{
  public static abstract interface Callback
  {
    public abstract void onFailed(ReportRecord record);
    
    public abstract void onSent(long time, ReportRecord record);
  }
}
