/*
 * Checks that the store's install-referrer broadcast reaches the app's receiver and ends up in the
 * channel fields that PublicConfig reports. Each test sends the broadcast, drains the main looper
 * so the receiver runs, then reads PublicConfig().data. Before each test, PrefsHelper's
 * SingletonHolder is reset by reflection, so every test begins like a fresh install.
 */
package flashlight.enlight.util

import android.content.Context
import android.content.Intent
import android.os.Looper
import flashlight.enlight.report.config.PublicConfig
import flashlight.enlight.settings.PrefsHelper
import info.commonutils.lazy.SingletonHolder
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The store's INSTALL_REFERRER broadcast reaches the receiver the manifest registers. */
@RunWith(RobolectricTestRunner::class)
class InstallReferrerReceiverTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshInstall() {
        // Clears the instance cached in PrefsHelper's SingletonHolder, so prefs created by an
        // earlier test are not reused.
        SingletonHolder::class.java.getDeclaredField("value").apply { isAccessible = true }.set(PrefsHelper, null)
        // Sets the creator again, so the next access builds a new PrefsHelper from the context it
        // is given.
        SingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }
                .set(PrefsHelper, { c: Context -> PrefsHelper(c) })
    }

    private fun installedFrom(referrer: String): Map<String, String> {
        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer))
        // The broadcast is delivered through the main looper, and idling it runs the receiver
        // before PublicConfig is read.
        shadowOf(Looper.getMainLooper()).idle()
        return PublicConfig().data
    }

    @Test
    fun theReferrerBecomesTheReportedChannels() {
        val data = installedFrom("utm_source=a&pid=b&af_sub1=c")
        assertEquals("a", data["channel"])
        // child_channel joins pid, af_sub1 and af_sub2 with '#', writing a missing one as "null":
        // here b, c and no af_sub2 give "b#c#null".
        assertEquals("b#c#null", data["child_channel"])
    }

    @Test
    fun aReferrerWithoutSourceKeepsTheChannelUnknownButNotTheSubChannel() {
        val data = installedFrom("pid=x%20y&af_sub2=z")
        assertEquals("unknown", data["channel"])
        // Without utm_source the channel stays "unknown". pid is kept still percent-encoded as
        // "x%20y", and the missing af_sub1 gives "null" in the middle.
        assertEquals("x%20y#null#z", data["child_channel"])
    }
}
