/*
 * Runs the main flashlight screen against a fake back camera with a torch and logs every torch
 * switch with its uptime. `phases` turns that log into alternating on and off durations so that
 * blink patterns can be compared. The torch manager, the activity counter and the stored settings
 * outlive a single test, so each test resets them first. The mode picker is driven by clicking its
 * items and waiting on the looper until the stored mode changes.
 */
package flashlight.enlight.ui

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flashlight.enlight.R
import flashlight.enlight.control2.LumosManager
import flashlight.enlight.settings.AutoTurnOnSettings
import flashlight.enlight.settings.FlashModes
import flashlight.enlight.settings.PrefsHelper
import flashlight.enlight.ui.widget.FlashModePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val cameraManager
        get() = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)

    /** Every torch switch the camera sees, with its time. */
    private val torchLog = ArrayList<Pair<Long, Boolean>>()

    /**
     * Advances the main looper's clock by the given milliseconds, which also moves
     * `SystemClock.uptimeMillis()` and so the times recorded in `torchLog`.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Clears the shared state so that each test starts with the light off, mode "0", auto turn-on
     * disabled and no recorded leave time.
     */
    @Before
    fun resetApp() {
        // The manager, the activity counter and the settings live on between tests.
        LumosManager.getInstance().run {
            turnOff(1)
            onBackground()
            setSuspended(false)
        }
        LumosBaseActivity.activeCount.set(0)
        LumosBaseActivity.isAppInitialized = false
        FlashModes.setMode("0")
        AutoTurnOnSettings.setAutoTurnOnWhenLaunch(false)
        PrefsHelper.getInstance().putLong("prefkey_last_activity_leave_time", 0)
    }

    /**
     * Adds camera "0", facing back and with a flash unit. The torch callback uses a null handler
     * and appends each switch to `torchLog` with the current uptime.
     */
    private fun addBackCamera() {
        val back = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cameraManager).addCamera("0", back)
        cameraManager.registerTorchCallback(object : CameraManager.TorchCallback() {
            override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
                torchLog.add(SystemClock.uptimeMillis() to enabled)
            }
        }, null)
    }

    /**
     * Idles 500 ms after setup so that the launch work, including any auto turn-on, has run before
     * tests check the torch.
     */
    private fun launch(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(500)
        return controller
    }

    private fun torchOn() = shadowOf(cameraManager).getTorchMode("0")

    /** Taps the picker item showing [mode] and waits until the picker has moved to it. */
    private fun chooseMode(activity: MainActivity, mode: String) {
        val picker = activity.findViewById<ViewGroup>(R.id.flashModePicker)
        val item = (0 until picker.childCount).map { picker.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvMode).text == mode }
        item.findViewById<View>(R.id.container).performClick()
        repeat(3000) {
            if (FlashModes.getMode("0") == mode) return
            idle(1)
        }
        throw AssertionError("mode $mode not chosen")
    }

    /** How long the torch stayed on or off in turn, from [start] on. */
    private fun phases(start: Long, count: Int): List<Pair<Boolean, Long>> {
        var time = start
        var on = true
        val result = ArrayList<Pair<Boolean, Long>>()
        // Only entries strictly after `start` count, so an "on" switch logged at `start` itself is
        // left out.
        for ((at, enabled) in torchLog.filter { it.first > start }) {
            if (enabled == on) continue
            result.add(on to at - time)
            time = at
            on = enabled
        }
        return result.take(count)
    }

    @Test
    fun powerControlLightsTheTorchInTheChosenMode() {
        addBackCamera()
        val activity = launch().get()
        val power = activity.findViewById<View>(R.id.powerButton)

        power.performClick()
        // In mode "0" the torch is still lit three seconds after the click, and the power button
        // is selected.
        idle(3000)
        assertTrue(torchOn())
        assertTrue(power.isSelected)
        power.performClick()
        assertFalse(torchOn())

        chooseMode(activity, "2")
        power.performClick()
        // Taken right after the click, so the first phase counts from the moment the torch turned
        // on.
        val on = SystemClock.uptimeMillis()
        idle(4000)
        assertEquals(listOf(true to 800L, false to 800L, true to 800L, false to 800L), phases(on, 4))

        // Picking SOS while lit restarts the pattern, and `switched` is taken as the time of the
        // latest torch switch.
        chooseMode(activity, "SOS")
        // Switching restarts the torch at the pattern's first step.
        val switched = torchLog.last().first
        idle(10000)
        // The pattern is three short flashes, three long flashes and three short flashes. Short
        // gaps separate the flashes, and a long gap closes the cycle.
        val short = 333L
        val long = 1000L
        assertEquals(listOf(
            true to short, false to short, true to short, false to short, true to short, false to short,
            true to long, false to short, true to long, false to short, true to long, false to short,
            true to short, false to short, true to short, false to short, true to short, false to long),
            phases(switched, 18))
        assertEquals("SOS", FlashModes.getMode("0"))
    }

    @Test
    fun autoTurnOnLightsTheTorchAtLaunchInTheStoredMode() {
        addBackCamera()
        // Auto turn-on and mode "3" are stored before launch, so the torch must switch on during
        // launch, with the first logged switch being "on".
        AutoTurnOnSettings.setAutoTurnOnWhenLaunch(true)
        FlashModes.setMode("3")
        val controller = launch()
        val activity = controller.get()
        val power = activity.findViewById<View>(R.id.powerButton)
        assertTrue(torchLog.first().second)
        assertTrue(power.isSelected)

        val picker = activity.findViewById<FlashModePicker>(R.id.flashModePicker)
        // The item whose centre lies closest to the picker's centre is taken as the one on
        // display.
        val centred = (0 until picker.childCount).map { picker.getChildAt(it) }
            .minBy { Math.abs(it.left + it.width / 2 - picker.width / 2) }
        assertEquals("3", centred.findViewById<TextView>(R.id.tvMode).text)
        assertEquals(3, picker.currentRealIndex)
        assertEquals("3", FlashModes.getMode("0"))

        // Leaving the app with the light off lets the torch go.
        power.performClick()
        // Turning the light off and then pausing and stopping the activity brings the player state
        // back to 0.
        controller.pause().stop()
        assertEquals(0, LumosManager.getInstance().getPlayerState())
    }

    @Test
    fun deviceWithoutCameraKeepsTheScreenUpAndTheLightOff() {
        // No camera is added here, so tapping power leaves the button unselected and the activity
        // stays open, while the manager reports a player state of 10 and no modules.
        val activity = launch().get()
        val power = activity.findViewById<View>(R.id.powerButton)
        power.performClick()
        idle(1000)
        assertFalse(power.isSelected)
        assertFalse(activity.isFinishing)
        assertEquals(10, LumosManager.getInstance().getPlayerState())
        assertEquals(0, LumosManager.getInstance().getModuleCount())
    }
}
