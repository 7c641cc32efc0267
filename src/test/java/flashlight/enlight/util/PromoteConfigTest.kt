/*
 * Tests end to end the promotion dialog that MainActivity shows from the promote_config remote
 * value. Remote config is written as a properties file in the files dir and reloaded with fetch().
 * Each check opens a fresh MainActivity, drains the main looper and takes only a PromoteDialog
 * shown by that launch. The test checks the dialog's text, banner, button target, reports and
 * whether it shows again. @After writes an empty config, so later tests see no promotion.
 */
package flashlight.enlight.util

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.commonutils.ui.promote.PromoteDialog
import cmcm.firebase.remoteconfig.firebase.RemoteConfigManager
import flashlight.enlight.R
import flashlight.enlight.report.core.ReportBase
import flashlight.enlight.report.core.ReportSink
import flashlight.enlight.settings.RingFlashSettings
import flashlight.enlight.ui.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Properties
import java.util.concurrent.ConcurrentLinkedQueue

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PromoteConfigTest {

    /**
     * A getter, not a stored value, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun remoteConfig(vararg values: Pair<String, String>) {
        val properties = Properties()
        values.forEach { properties.setProperty(it.first, it.second) }
        // Writes the pairs into the file RemoteConfigManager loads, then fetch() reloads them.
        // With no pairs the file holds no keys, so every key reads as an empty string.
        File(app.filesDir, RemoteConfigManager.FILE_NAME).outputStream().use { properties.store(it, null) }
        RemoteConfigManager.getInstance().fetch()
    }

    @After
    fun clearRemoteConfig() = remoteConfig()

    /**
     * Builds the promote_config pair as a JSON string. The title carries default, en and fr texts,
     * and the test expects the en one to be shown.
     */
    private fun promoteConfig(url: String, banner: String = "") = "promote_config" to JSONObject()
        .put("ver", 2).put("url", url).put("imgUrl", banner)
        .put("display_count", 2).put("display_interval", 0).put("display_content_style", 1)
        .put("enable_close_btn", true).put("enable_cancel_touch_outside", false).put("back_key_action", 1)
        .put("title", JSONObject().put("default", "Promotion").put("en", "Brighter torch").put("fr", "Torche"))
        .put("subtitle", JSONObject().put("default", "One tap"))
        .put("btn", JSONObject().put("default", "Get it")).toString()

    /** Opens the main screen and gives the promotion dialog it shows, or null. */
    private fun openMainScreen(): PromoteDialog? {
        // Counts the dialogs already shown, so only this launch's dialogs are considered.
        // singleOrNull gives null when none, or more than one, of them is a PromoteDialog.
        val shown = ShadowDialog.getShownDialogs().size
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getShownDialogs().drop(shown).filterIsInstance<PromoteDialog>().singleOrNull()
    }

    /**
     * Polls up to 200 times, 20 ms apart (about 4 s), running queued main-thread work each time,
     * and fails with "timed out".
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun mainScreenShowsThePromotionUntilItsButtonIsPressed() {
        val reports = ConcurrentLinkedQueue<String>()
        // Keeps only the enlight_mainpage events, storing their extras sorted by key so the string
        // form is stable. The queue is concurrent because send may be called from another thread.
        ReportBase.registerReporter(object : ReportSink {
            override fun send(name: String, shared: Map<String, String>?, extras: Map<String, String>?, instant: Boolean) {
                if (name == "enlight_mainpage") reports.add(extras!!.toSortedMap().toString())
            }
        })
        // With no config written, the main screen shows no promotion.
        assertEquals(null, openMainScreen())

        val banner = File(app.filesDir, "banner.png")
        banner.outputStream().use {
            // A 60×30 all-red PNG serves as the banner, so any pixel drawn from it must be red.
            Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        remoteConfig(promoteConfig("https://play.google.com/store/apps/details?id=com.example.torch", banner.path))
        val dialog = openMainScreen()!!
        assertEquals("Brighter torch", dialog.findViewById<TextView>(R.id.text_title).text.toString())
        assertEquals("Get it", dialog.findViewById<TextView>(R.id.btn_action).text.toString())
        val bannerView = dialog.findViewById<ImageView>(R.id.img_banner)
        waitFor { bannerView.drawable != null }
        // Draws the loaded drawable at the view's size and checks its centre pixel, showing that
        // the file's image is what is displayed.
        val shown = Bitmap.createBitmap(bannerView.width, bannerView.height, Bitmap.Config.ARGB_8888)
        bannerView.drawable.apply { setBounds(0, 0, shown.width, shown.height) }.draw(Canvas(shown))
        assertEquals(Color.RED, shown.getPixel(shown.width / 2, shown.height / 2))

        // Drops earlier started activities, so the next one recorded comes from the click.
        shadowOf(app).clearNextStartedActivities()
        dialog.findViewById<View>(R.id.btn_action).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("market://details?id=com.example.torch&referrer=utm_source%3Dnull"), started.data)
        waitFor { reports.size == 2 }
        // Exactly two mainpage reports arrive, identical except that action is 1 and then 2.
        assertEquals(listOf("{action=1, item=6, item_id=2, mode=0}", "{action=2, item=6, item_id=2, mode=0}"), reports.toList())

        // Once its button has been pressed, the promotion is not shown again.
        assertEquals(null, openMainScreen())
        // The campaign ends: its config is gone from remote config.
        remoteConfig()
        assertEquals(null, openMainScreen())
    }

    @Test
    fun innerPromotionOfATurnedOffFeatureIsNotShown() {
        RingFlashSettings.setRingFlashEnabled(false)
        remoteConfig(promoteConfig("func://incomingcall/open"))
        assertEquals(null, openMainScreen())

        RingFlashSettings.setRingFlashEnabled(true)
        assertNotNull(openMainScreen())
        // Turns ring flash off again, the state this test set at its start.
        RingFlashSettings.setRingFlashEnabled(false)
    }
}
