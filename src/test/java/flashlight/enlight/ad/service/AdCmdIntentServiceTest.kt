package flashlight.enlight.ad.service

import android.os.Looper
import cmcm.firebase.remoteconfig.firebase.RemoteConfigManager
import flashlight.enlight.ad.AdMobActivity
import flashlight.enlight.ad.InterstitialAdLoader
import flashlight.enlight.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AdCmdIntentServiceTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun remoteConfig(text: String) {
        File(app.filesDir, RemoteConfigManager.FILE_NAME).writeText(text)
        RemoteConfigManager.getInstance().fetch()
    }

    @After
    fun clearRemoteConfig() = remoteConfig("")

    /** Runs the AdCmdIntentService starts asked for, as the system would, then the main thread. */
    private fun runAdService() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className == AdCmdIntentService::class.java.name) {
                Robolectric.buildIntentService(AdCmdIntentService::class.java, intent).create().handleIntent()
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun mainScreenLoadsAnInterstitialAndBackShowsItInAdMobActivity() {
        // The loader loads only while this flag reads false.
        remoteConfig("enable_main_inter_ad=false\n")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runAdService()
        assertTrue(InterstitialAdLoader.getInstance().isReady())

        shadowOf(app).clearNextStartedActivities()
        main.onBackPressed()
        runAdService()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(AdMobActivity::class.java.name, started.component!!.className)
        assertFalse(InterstitialAdLoader.getInstance().isReady())

        // Back closes the ad; the next opening loads a new one.
        val ad = Robolectric.buildActivity(AdMobActivity::class.java, started).setup()
        ad.get().onBackPressed()
        assertTrue(ad.get().isFinishing)
        ad.pause().stop().destroy()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        runAdService()
        assertTrue(InterstitialAdLoader.getInstance().isReady())
    }
}
