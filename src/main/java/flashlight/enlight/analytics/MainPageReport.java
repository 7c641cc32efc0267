/*
 * Analytics event for main-page interactions. The constructors fill four numeric fields and
 * default any omitted ones to zero. buildExtras turns each field into a decimal string under its
 * own key, and ReportBase sends that map together with the shared parameters.
 */
package flashlight.enlight.analytics;

import flashlight.enlight.report.core.ReportBase;

import java.util.HashMap;
import java.util.Map;

public class MainPageReport extends ReportBase {
    private int action;
    private int item;
    private int mode;
    private short itemId;

    /**
     * The shorter constructors chain down to the four-argument one, so item, mode and itemId
     * default to 0.
     */
    public MainPageReport(int action) {
        this(action, 0, 0);
    }

    public MainPageReport(int action, int item) {
        this(action, item, 0);
    }

    public MainPageReport(int action, int item, int mode) {
        this(action, item, mode, (short) 0);
    }

    public MainPageReport(int action, int item, int mode, short itemId) {
        this.action = action;
        this.item = item;
        this.mode = mode;
        this.itemId = itemId;
    }

    @Override
    public String getEventName() {
        return "enlight_mainpage";
    }

    @Override
    public Map<String, String> buildExtras() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "" + this.action);
        params.put("item", "" + this.item);
        params.put("mode", "" + this.mode);
        params.put("item_id", "" + this.itemId);
        return params;
    }

}
