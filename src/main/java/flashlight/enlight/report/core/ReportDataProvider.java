/*
 * Source of a string map; PublicConfig supplies the public fields, which ReportBase stores as
 * shared parameters.
 */
package flashlight.enlight.report.core;

import java.util.Map;

public interface ReportDataProvider {
    Map<String, String> getData();
}
