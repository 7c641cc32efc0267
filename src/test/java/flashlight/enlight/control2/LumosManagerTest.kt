/*
 * Tests how LumosManager stacks flash modules over one flash-capable camera. Before each test,
 * setUp sets mode "0", ring-flash frequency 1 and duration 4, and calls onForeground. Modules are
 * turned on and off by number. The torch is read after advancing the main looper, and
 * getModuleCount gives how many modules are still listed.
 */
package flashlight.enlight.control2

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import flashlight.enlight.settings.FlashModes
import flashlight.enlight.settings.RingFlashSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LumosManagerTest {

    private val cameraManager
        get() = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)
    /**
     * A new manager for each test, built with that test's application.
     */
    private val manager = LumosManager(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cameraManager).addCamera("0", camera)
        FlashModes.setMode("0")
        RingFlashSettings.setFlashFrequency(1)
        RingFlashSettings.setRingDuration(4)
        manager.onForeground()
    }

    private fun torchAfter(millis: Long): Boolean {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        return shadowOf(cameraManager).getTorchMode("0")
    }

    @Test
    fun ringFlashPlaysOverTheTorchUntilItIsTurnedOff() {
        manager.turnOn(1)
        assertTrue(torchAfter(1000))
        // Module 5 plays over module 1: lit at 10 ms and dark by 810 ms, so the ring pattern, not
        // the steady torch, drives the light.
        manager.turnOn(5)
        assertTrue(torchAfter(10))
        assertFalse(torchAfter(800))
        // The steady torch, still on the list, takes over again.
        manager.turnOff(5)
        assertTrue(torchAfter(2000))
        // Only module 1 remains.
        assertEquals(1, manager.getModuleCount())
    }

    @Test
    fun backgroundKeepsALitTorchUntilItsLastModuleGoes() {
        manager.turnOn(1)
        // Going to the background leaves a lit torch on; only removing its last module turns it
        // off.
        manager.onBackground()
        assertTrue(torchAfter(100))
        manager.turnOff(1)
        assertFalse(torchAfter(100))
    }

    @Test
    fun suspendedManagerTurnsNothingOn() {
        // While suspended, turnOn adds nothing to the list.
        manager.setSuspended(true)
        manager.turnOn(1)
        assertEquals(0, manager.getModuleCount())
    }
}
