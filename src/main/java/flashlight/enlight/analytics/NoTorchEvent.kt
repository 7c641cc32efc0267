/*
 * Analytics event named NoTorchEvent with no parameters; buildExtras always returns an empty
 * Bundle.
 */
package flashlight.enlight.analytics

import android.os.Bundle
import cmcm.firebase.analytics.AnalyticsEvent

class NoTorchEvent : AnalyticsEvent() {
    override fun getEventName(): String {
        return "NoTorchEvent"
    }

    override fun buildExtras(): Bundle {
        return Bundle()
    }
}
