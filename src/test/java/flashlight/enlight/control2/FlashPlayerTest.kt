/*
 * Tests FlashPlayer against Robolectric's CameraManager shadow and a scripted LightController. The
 * listener turns each callback into a string, so whole sequences can be compared. The tests read
 * player states 1, 2 and 10 as their names and comments give them: started, another error, and no
 * torch. Timing checks advance the main looper and read camera "0"'s torch mode.
 */
package flashlight.enlight.control2

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import flashlight.enlight.control.LightController
import flashlight.enlight.control.TorchDeviceImpl
import flashlight.enlight.playstats.PlayRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FlashPlayerTest {

    /**
     * Callback log; for example, "error 5 10" means onPlayError with type 5 and error 10.
     */
    private val events = ArrayList<String>()
    private val player = FlashPlayer(object : FlashPlayer.PlayerListener {
        override fun onInitFinished(state: Int) {
            events.add("init $state")
        }

        override fun onPlayError(type: Int, error: Int) {
            events.add("error $type $error")
        }

        override fun onPlayFinished(type: Int) {
            events.add("finished $type")
        }
    })

    private val cameraManager
        get() = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)

    /**
     * A single camera "0" with a flash unit gives the player a torch to find.
     */
    private fun addFlashCamera() {
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cameraManager).addCamera("0", camera)
    }

    /**
     * Advances virtual time by millis and then samples the torch; the tests pick offsets that land
     * mid-step, away from switch points.
     */
    private fun torchAfter(millis: Long): Boolean {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        return shadowOf(cameraManager).getTorchMode("0")
    }

    @Test
    fun initGivesUpOnADeviceWithoutTorchAndSucceedsWithOne() {
        player.init()
        assertEquals(10, player.state)
        addFlashCamera()
        player.init()
        assertEquals(1, player.state)
        assertEquals(listOf("init 10", "init 1"), events)
    }

    /** A torch whose start fails [failures] times with [cause], then works; it counts the starts. */
    private class FlakyTorch(var failures: Int, val cause: Exception) : LightController {
        var starts = 0
        private var active = false
        override fun start() {
            starts++
            if (failures-- > 0) throw RuntimeException(cause)
            active = true
        }
        override fun setActive(activity: Boolean) {}
        override fun stop() { active = false }
        override fun isActive() = active
    }

    private fun useTorch(torch: LightController) {
        // Replaces the player's private torch by reflection, so that init drives the fake.
        FlashPlayer::class.java.getDeclaredField("torch").apply { isAccessible = true }.set(player, torch)
    }

    @Test
    fun initRetriesAFailingStartAndReportsTheLastError() {
        val recovering = FlakyTorch(2, TorchDeviceImpl.TorchException("busy"))
        useTorch(recovering)
        player.init()
        // Two failures and then success make three starts.
        assertEquals(3, recovering.starts)
        assertEquals(1, player.state)

        // Four tries in all; an error other than a missing torch is state 2.
        val broken = FlakyTorch(99, java.io.IOException("camera error"))
        useTorch(broken)
        player.init()
        // With 99 failures the fake never recovers, so 4 is the player's own cap on tries.
        assertEquals(4, broken.starts)
        assertEquals(2, player.state)
        assertEquals(listOf("init 1", "init 2"), events)
    }

    @Test
    fun playWithoutTorchReportsTheError() {
        // No camera has been added; the error callback is expected to carry the module type 5 and
        // error 10, and no item is left current.
        player.play(FlashModule(5, "2", arrayListOf(PlayRecord(1, 500)), -1))
        assertEquals(listOf("error 5 10"), events)
        assertNull(player.currentItem)
    }

    @Test
    fun patternWrapsUntilTheAutoOffTime() {
        addFlashCamera()
        // Two 100 ms steps with auto-off at 350 ms. The cumulative samples at 50, 150, 250 and 330
        // ms fall in step 1, step 2, step 1 again and step 2 again: on, off, on, off.
        player.play(FlashModule(6, "1", arrayListOf(PlayRecord(1, 100), PlayRecord(2, 100)), 350))
        assertTrue(torchAfter(50))
        assertFalse(torchAfter(100))
        // Past the last step the pattern starts again.
        assertTrue(torchAfter(100))
        assertFalse(torchAfter(80))
        assertEquals(emptyList<String>(), events)
        // 360 ms is past the 350 ms auto-off, so the finish callback for type 6 arrives.
        torchAfter(30)
        assertEquals(listOf("finished 6"), events)
    }
}
