/*
 * Drives the main-screen interstitial under Robolectric, from the remote-config flag to a delayed
 * load, then to a back press that opens AdMobActivity, then to a new load on the next main screen.
 * Config is written to the file RemoteConfigManager reads and then fetched. Time is moved on the
 * main looper. Any AdCmdIntentService starts queued in the meantime are run by hand, since
 * Robolectric only records started services.
 */
package flashlight.enlight.ad.service

import android.os.Looper
import cmcm.firebase.remoteconfig.firebase.RemoteConfigManager
import flashlight.enlight.ad.AdMobActivity
import flashlight.enlight.ad.InterstitialAdLoader
import flashlight.enlight.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdCmdIntentServiceTest {

    /**
     * A getter, so each use reads the application built for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun remoteConfig(text: String) {
        // Rewriting the file and calling fetch lets the configuration change in the middle of a
        // test.
        File(app.filesDir, RemoteConfigManager.FILE_NAME).writeText(text)
        RemoteConfigManager.getInstance().fetch()
    }

    /**
     * An empty file clears the flags for whatever runs next.
     */
    @After
    fun clearRemoteConfig() = remoteConfig("")

    /** Runs the AdCmdIntentService starts asked for, as the system would, then the main thread. */
    private fun runAdService() {
        // Pops recorded service starts until none are left; AdCmdIntentService intents are handled
        // synchronously on this thread, and any other service is dropped.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className == AdCmdIntentService::class.java.name) {
                Robolectric.buildIntentService(AdCmdIntentService::class.java, intent).create().handleIntent()
            }
        }
        // Then the main looper runs what the service posted back.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Moves the paused main looper's clock forward by millis, running every task that falls due in
     * that span.
     */
    private fun later(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun mainScreenLoadsAnInterstitialAfterTheDelayAndBackShowsItInAdMobActivity() {
        // With the flag off, nothing loads and back starts nothing.
        remoteConfig("enable_main_inter_ad=false\nmain_inter_ad_unitid=$UNIT\n")
        Robolectric.buildActivity(MainActivity::class.java).setup().get().onBackPressed()
        later(6000)
        runAdService()
        assertFalse(InterstitialAdLoader.getInstance().isReady())
        assertNull(shadowOf(app).nextStartedActivity)

        // With it on, the load starts once ad_delay_load_duration (6000 ms when unset) has passed.
        remoteConfig("enable_main_inter_ad=true\nmain_inter_ad_unitid=$UNIT\n")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // 5000 ms is still short of the 6000 ms delay, so nothing is ready; one more second
        // reaches it.
        later(5000)
        runAdService()
        assertFalse(InterstitialAdLoader.getInstance().isReady())
        later(1000)
        runAdService()
        assertTrue(InterstitialAdLoader.getInstance().isReady())

        // Clears earlier starts so that nextStartedActivity returns what the back press opened.
        shadowOf(app).clearNextStartedActivities()
        main.onBackPressed()
        runAdService()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(AdMobActivity::class.java.name, started.component!!.className)
        // Showing the ad uses it up, so the loader is no longer ready.
        assertFalse(InterstitialAdLoader.getInstance().isReady())

        // Back closes the ad; the next opening loads a new one.
        val ad = Robolectric.buildActivity(AdMobActivity::class.java, started).setup()
        ad.get().onBackPressed()
        assertTrue(ad.get().isFinishing)
        ad.pause().stop().destroy()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        later(6000)
        runAdService()
        assertTrue(InterstitialAdLoader.getInstance().isReady())
    }

    private companion object {
        const val UNIT = "ca-app-pub-0000000000000000/0000000001"
    }
}
