/*
 * Checks that PlayStoreUtils.openPlayStore opens the store's web details page both when the Play
 * Store package is absent and when it is installed but disabled.
 */
package flashlight.enlight.util

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayStoreUtilsTest {

    @Test
    fun withoutAnEnabledPlayStoreTheWebPageOpens() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val web = "https://play.google.com/store/apps/details?id=flashlight.enlight"
        // No com.android.vending is installed yet. The started intent's data is the web page for
        // the given package id, and the "settings" argument does not appear in it.
        PlayStoreUtils.openPlayStore(activity, "flashlight.enlight", "settings")
        assertEquals(web, shadowOf(activity).nextStartedActivity.dataString)

        val disabled = PackageInfo()
        disabled.packageName = "com.android.vending"
        disabled.applicationInfo = ApplicationInfo()
        disabled.applicationInfo!!.packageName = disabled.packageName
        disabled.applicationInfo!!.enabled = false
        // Installs the store package with its application marked as disabled.
        shadowOf(activity.packageManager).installPackage(disabled)
        PlayStoreUtils.openPlayStore(activity, "flashlight.enlight", "settings")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(web, started.dataString)
        // In the disabled case, the web page is still opened and no package is set on the intent.
        assertNull(started.`package`)
    }
}
