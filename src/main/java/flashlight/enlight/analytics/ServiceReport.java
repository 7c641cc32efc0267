/*
 * Analytics event holding a network code and three feature flags. All four values are computed
 * once, at construction. buildExtras then sends them as decimal strings.
 */
package flashlight.enlight.analytics;

import flashlight.enlight.report.core.ReportBase;
import flashlight.enlight.settings.AutoTurnOnSettings;
import flashlight.enlight.settings.NotificationSettings;
import flashlight.enlight.settings.RingFlashSettings;

import java.util.HashMap;
import java.util.Map;

public class ServiceReport extends ReportBase {
    private byte network;
    private int alert = 1;
    private int notification = 1;
    private int autoOn = 1;

    public ServiceReport(int network) {
        // Only these single values are mapped, for example 8 becomes 5 and 32 becomes 8. Any other
        // input, including 0 or a mix of several bits such as 3, falls to the default 1.
        switch (network) {
            case 1:
                this.network = 2;
                break;
            case 2:
                this.network = 3;
                break;
            case 4:
                this.network = 4;
                break;
            case 8:
                this.network = 5;
                break;
            case 16:
                this.network = 6;
                break;
            case 32:
                this.network = 8;
                break;
            default:
                this.network = 1;
        }

        // Each setting is read here, so the report shows its state at construction: 1 when the
        // feature is on and 2 when it is off. The field initializers of 1 are always overwritten.
        alert = RingFlashSettings.Companion.isRingFlashEnabled() ? 1 : 2;
        notification = NotificationSettings.Companion.isNotificationFlashEnabled() ? 1 : 2;
        autoOn = AutoTurnOnSettings.AutoTurnOnSettingsAccessor.isAutoTurnOnWhenLaunch() ? 1 : 2;
    }

    @Override
    public String getEventName() {
        return "enlight_service";
    }

    @Override
    public Map<String, String> buildExtras() {
        Map<String, String> params = new HashMap<>();
        params.put("network", "" + this.network);
        params.put("alert", "" + this.alert);
        params.put("notification", "" + this.notification);
        params.put("auto_on", "" + this.autoOn);
        return params;
    }

}
