/*
 * Abstract reporter whose instances come from ReporterImpl.create; ReporterProxy gives subclasses
 * such as ReporterClient protected access to creation and to the one-time report. sendOnce
 * proceeds only when no level filter is set or the filter enables level 1.
 */
package app.report.core;

import android.content.Context;

import app.report.LevelFilter;
import app.report.ReporterClient;

import java.util.List;

public abstract class Reporter
{
  protected abstract boolean post(String topic, String data, List<String> dataList, boolean isDebug);
  
  static Reporter createInstance(Context context)
  {
    return ReporterImpl.create(context);
  }
  
  public abstract void add(String topic, String data);
  
  public abstract void report(String topic, String data, boolean isDebug, Reporter.ResultCallback callback);
  
  public abstract void setFlushInterval(long time);
  
  static void sendOnce(Context context, String version)
  {
    LevelFilter filter = ReporterClient.getInstance().getLevelFilter();
    // The filter is read from ReporterClient on each call, so a missing filter lets the report
    // through.
    if ((filter == null) || ((filter != null) && (filter.isLevelEnabled(1)))) {
      ReporterImpl.reportOnce(context, version);
    }
  }
  
  public static class ReporterProxy {
    protected Reporter getReporter(Context context) {
      return Reporter.createInstance(context);
    }

    protected void reportOnce(Context context, String version) {
      // Runs ReporterImpl.create before the one-time report and discards the reporter it returns.
      Reporter.createInstance(context);
      Reporter.sendOnce(context, version);
    }
  }
  
  public static abstract interface ResultCallback
  {
    public abstract void onResult(boolean success);
  }
}
