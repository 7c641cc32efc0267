/*
 * Opens the About screen, checks its version line, and checks that tapping the terms row and then
 * the privacy row each starts an `ACTION_VIEW` intent for its page. Each click's intent is taken
 * from the shadow activity's started-activity queue in turn.
 */
package flashlight.enlight.ui

import android.content.Intent
import android.widget.TextView
import flashlight.enlight.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    @Test
    fun aboutShowsTheVersionAndOpensTermsAndPrivacy() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("Version 1.0.4", activity.findViewById<TextView>(R.id.versionName).text.toString())

        activity.findViewById<android.view.View>(R.id.tosLayout).performClick()
        val tos = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tos.action)
        assertEquals("http://www.vendor.example/protocol/site/tos.html", tos.dataString)

        activity.findViewById<android.view.View>(R.id.privacyLayout).performClick()
        val privacy = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertEquals("http://www.vendor.example/protocol/site/privacy.html", privacy.dataString)
    }
}
