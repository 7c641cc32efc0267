/*
 * A destination for events; ReportBase calls send with the name, shared fields, event fields and
 * instant flag.
 */
package flashlight.enlight.report.core;

import java.util.Map;

public interface ReportSink {
    void send(String name, Map<String, String> sharedParams, Map<String, String> specificParams, boolean instant);
}
