/*
 * Forwards an event to the reporting library as a ReportEvent. Its name is the event name, and its
 * string form is the event's own fields serialised by ReportUtils. The shared fields and the
 * instant flag are not passed on.
 */
package flashlight.enlight.report.core;

import app.report.core.ReportEvent;

import java.util.Map;

public class LibraryReporter implements ReportSink {

    @Override
    public void send(final String name, Map<String, String> sharedParams, Map<String, String> specificParams, boolean instant) {
        final String specificStr = ReportUtils.mapToString(specificParams);
        new ReportEvent() {

            @Override
            public String getName() {
                return name;
            }

            @Override
            public String toString() {
                return specificStr;
            }

        }.report();
    }

}
