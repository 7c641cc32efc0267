/*
 * Checks how IntentUtils chooses the app an intent is sent to. Handlers are registered in
 * Robolectric's shadow PackageManager for one exact intent. Each call's choice is then read as the
 * package of the next activity the shadow activity records as started.
 */
package flashlight.enlight.util

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntentUtilsTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Registers one ResolveInfo per package for exactly this intent, in the order given. Order
     * matters because, when no preferred package is among the handlers, the first registered
     * handler is expected to win.
     */
    private fun handledBy(intent: Intent, vararg packages: String) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        for (name in packages) {
            val info = ResolveInfo()
            info.activityInfo = ActivityInfo()
            info.activityInfo.packageName = name
            info.activityInfo.name = "$name.Main"
            pm.addResolveInfoForIntent(intent, info)
        }
    }

    private fun started(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun startPreferredAppPicksThePreferredHandlerElseTheFirstElseNone() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("http://a.example/x"))
        // Each call gets a copy, so link itself stays unchanged for the later handler registration
        // and calls.
        IntentUtils.startPreferredApp(activity, Intent(link))
        // With no handler registered, the intent is still started but no package is set on it.
        assertNull(started().`package`)

        handledBy(link, "com.first.browser", "com.ksmobile.cb")
        IntentUtils.startPreferredApp(activity, Intent(link))
        // com.ksmobile.cb is chosen even though it was registered second.
        assertEquals("com.ksmobile.cb", started().`package`)

        val other = Intent(Intent.ACTION_VIEW, Uri.parse("http://b.example/y"))
        handledBy(other, "com.first.browser", "com.second.browser")
        IntentUtils.startPreferredApp(activity, Intent(other))
        // With no preferred package among the handlers, the first one registered is taken.
        assertEquals("com.first.browser", started().`package`)
    }

    @Test
    fun startGmailPicksGmailAmongTheMailApps() {
        val mail = Intent(Intent.ACTION_SEND).setType("message/rfc822")
        handledBy(mail, "com.other.mail", "com.google.android.gm")
        IntentUtils.startGmail(activity, Intent(mail))
        // The Gmail package is chosen even though another mail app was registered before it.
        assertEquals("com.google.android.gm", started().`package`)
    }
}
