/*
 * Analytics event carrying the action and target codes given at construction, both put into a
 * Bundle as ints under those names.
 */
package flashlight.enlight.analytics

import android.os.Bundle
import cmcm.firebase.analytics.AnalyticsEvent

class MainPageEvent(private var action: Int, private var target: Int) : AnalyticsEvent() {

    companion object {
    }

    override fun getEventName(): String {
        return "MainPageEvent"
    }

    override fun buildExtras(): Bundle {
        return Bundle().apply {
            putInt("action", action)
            putInt("target", target)
        }
    }

}
