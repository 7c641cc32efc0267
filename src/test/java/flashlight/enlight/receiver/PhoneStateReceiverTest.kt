/*
 * Drives the ring flash end to end: choices made on the settings screen, a PHONE_STATE broadcast
 * reaching the receiver, and the torch mode of camera "0" as the observable result. setUp gives
 * the camera manager one camera with a flash unit and resets the LumosManager singleton by
 * reflection, so it is rebuilt against that camera. It then writes fixed ring settings, which each
 * test changes only where it checks them. Time passes only when the main looper is idled, so every
 * broadcast and every scheduled torch switch runs inside idle() or idleFor().
 */
package flashlight.enlight.receiver

import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.BatteryManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.telephony.TelephonyManager
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import flashlight.enlight.R
import flashlight.enlight.control2.LumosManager
import flashlight.enlight.setting.IncomingCallSettingActivity
import flashlight.enlight.settings.RingFlashSettings
import info.commonutils.lazy.SingletonHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar

/**
 * The phone rings: the PHONE_STATE broadcast reaches the receiver the manifest registers, and the
 * torch of a back camera with a flash unit shows what the ring flash does.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneStateReceiverTest {

    private val app = RuntimeEnvironment.getApplication()
    private val cameraManager = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    @Before
    fun setUp() {
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        // Camera "0" is the id that every torch check below reads.
        shadowOf(cameraManager).addCamera("0", camera)
        // LumosManager lives once per process; each test is a fresh process with this camera.
        for (name in listOf("value", "creator")) {
            val field = SingletonHolder::class.java.getDeclaredField(name)
            field.isAccessible = true
            // Clearing value makes the next access build a new instance. The creator is replaced
            // with one that calls the LumosManager constructor with the context it is given.
            field.set(LumosManager, if (name == "value") null else { c: Context -> LumosManager(c) })
        }
        // These are the baseline values every test starts from. Battery threshold 0 and quiet
        // hours off keep those checks out of the way unless a test sets them.
        RingFlashSettings.setRingFlashEnabled(true)
        RingFlashSettings.setRingDuration(4)
        RingFlashSettings.setFlashFrequency(2)
        RingFlashSettings.setBatteryThreshold(0)
        RingFlashSettings.setDontDisturb(false)
    }

    /** The shadow knows no torch state until the torch is first switched. */
    private fun torchOn() = runCatching { shadowOf(cameraManager).getTorchMode("0") }.getOrDefault(false)

    private fun phone(state: String) {
        // Sends the broadcast the telephony system sends on a state change. It then idles the main
        // looper, so the receiver and anything it posts with no delay have run before returning.
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Advances the main looper clock by millis, running every task that falls due in that span.
     */
    private fun later(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Taps a settings row, which is expected to open a MaterialDialog, then taps the item at index
     * choice in that dialog's list. The idle in between lets the dialog's list bind its rows
     * before the lookup. The dialog is returned still open, so the caller decides when to confirm
     * it.
     */
    private fun pick(list: RecyclerView, row: Int, choice: Int): MaterialDialog {
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        shadowOf(Looper.getMainLooper()).idle()
        dialog.recyclerView.findViewHolderForAdapterPosition(choice)!!.itemView.performClick()
        return dialog
    }

    @Test
    fun ringFlashesAsSetOnTheSettingsScreen() {
        // The flash starts off, so the tap on the toggle below turns it on.
        RingFlashSettings.setRingFlashEnabled(false)
        val activity = Robolectric.buildActivity(IncomingCallSettingActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.midToggleLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.settingList)

        // Row 0 gets choice 0 and is confirmed. The row then reads "5 s", the length the ring
        // below is checked against.
        pick(list, 0, 0).getActionButton(DialogAction.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Row 1 gets choice 2 and is left unconfirmed, so the preview is checked while the dialog
        // is still open.
        val modes = pick(list, 1, 2)
        assertTrue("the highlighted mode is previewed", torchOn())
        modes.getActionButton(DialogAction.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("the preview stops with the dialog", torchOn())
        assertEquals("5 s", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.state).text)
        assertEquals("Dynamic", list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.state).text)

        phone(TelephonyManager.EXTRA_STATE_RINGING)
        val seen = mutableListOf(torchOn())
        // Five samples taken 300 ms apart, from 0 to 1200 ms, must read on, off, on, off, on.
        repeat(4) { later(300); seen.add(torchOn()) }
        assertEquals(listOf(true, false, true, false, true), seen)
        // 5000 - 1200 brings the clock to 5 s after the ring. One more second then shows the flash
        // has stopped, not that a sample merely landed on an off phase.
        later(5000 - 1200)
        assertFalse(torchOn())
        later(1000)
        assertFalse("5 s ended the flash", torchOn())
    }

    @Test
    fun answeringOrHangingUpTurnsTheFlashOff() {
        // Each state is tried after a fresh ring, and the torch must go dark at once.
        for (state in listOf(TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE)) {
            phone(TelephonyManager.EXTRA_STATE_RINGING)
            assertTrue(torchOn())
            phone(state)
            assertFalse(state, torchOn())
            // Two seconds later it is still dark, so no switch scheduled by the ring runs after
            // the stop.
            later(2000)
            assertFalse(state, torchOn())
        }
    }

    @Test
    fun ringLeavesTheTorchDarkWhenOffInQuietHoursOrOnLowBattery() {
        // Rings and samples the torch at 0, 250, 500, 750 and 1000 ms. Every sample must be off.
        fun ringStaysDark(case: String) {
            phone(TelephonyManager.EXTRA_STATE_RINGING)
            val seen = mutableListOf(torchOn())
            repeat(4) { later(250); seen.add(torchOn()) }
            assertEquals(case, List(5) { false }, seen)
        }
        RingFlashSettings.setRingFlashEnabled(false)
        ringStaysDark("ring flash off")

        RingFlashSettings.setRingFlashEnabled(true)
        // Quiet hours run from one hour before the current hour to two hours after. At hour 0 that
        // is 23 to 2, so the range wraps midnight when the hour is 0, 22 or 23, and the ring still
        // falls inside it.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        RingFlashSettings.setDontDisturbStart((hour + 23) % 24)
        RingFlashSettings.setDontDisturbEnd((hour + 2) % 24)
        RingFlashSettings.setDontDisturb(true)
        ringStaysDark("do not disturb")

        RingFlashSettings.setDontDisturb(false)
        RingFlashSettings.setBatteryThreshold(2)
        // Sent sticky, so the level is there for any later query and not only for receivers
        // registered now. Level 19 on scale 100 is 19 %.
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 19).putExtra(BatteryManager.EXTRA_SCALE, 100))
        ringStaysDark("battery under 20 %")
    }
}
