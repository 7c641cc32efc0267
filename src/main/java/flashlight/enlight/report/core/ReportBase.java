/*
 * Base for analytics events: subclasses supply a name and their own fields. send and report post
 * the event to the report thread, which hands it to every registered sink along with the shared
 * fields captured by setSharedParams. The sink registry keys by class, so registering a second
 * instance of the same class replaces the first.
 */
package flashlight.enlight.report.core;

import java.util.HashMap;
import java.util.Map;

import info.commonutils.log.Logger;
import info.commonutils.thread.AsyncThread;

public abstract class ReportBase {
    private static Map<String, String> sharedParams;
    private static final Map<Class, ReportSink> reporters = new HashMap<>();

    public static void setSharedParams(ReportDataProvider dataProvider) {
        if (dataProvider != null) {
            // A null provider leaves the earlier shared parameters in place.
            sharedParams = dataProvider.getData();
        }
    }

    public static void registerReporter(ReportSink reporter) {
        reporters.put(reporter.getClass(), reporter);
    }

    public void send() {
        report(false);
    }

    public void report(final boolean instant) {

        // 数据上报线程
        AsyncThread.getReport().post(new Runnable() {
            @Override
            public void run() {
                Logger.log("LeopardReportItem", "sReporterList.size=" + reporters.size());
                // 发送到各个渠道
                for (Map.Entry<Class, ReportSink> reporter : reporters.entrySet()) {
                    // buildExtras runs once per sink inside the posted task, so field values are
                    // read when the task runs, not when report was called.
                    reporter.getValue().send(getEventName(), sharedParams, buildExtras(), instant);
                }
            }
        });

    }

    public abstract String getEventName();

    public abstract Map<String, String> buildExtras();
}
