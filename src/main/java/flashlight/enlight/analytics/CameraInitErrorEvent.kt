/*
 * Analytics event named CameraInitError with no parameters; buildExtras returns a new empty Bundle
 * on each call.
 */
package flashlight.enlight.analytics

import android.os.Bundle
import cmcm.firebase.analytics.AnalyticsEvent

class CameraInitErrorEvent : AnalyticsEvent() {

    override fun getEventName(): String {
        return "CameraInitError"
    }

    /*
		无
		 */
    override fun buildExtras(): Bundle {
        return Bundle()
    }
}
