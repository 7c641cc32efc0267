/*
 * Tests three parts of `RingFlashSettings`: the do-not-disturb hour window, skipping the flash by
 * battery level, and the tables behind the duration and frequency choices. The current hour is
 * simulated by swapping the JVM default time zone, and the original zone is restored after each
 * test. Battery level is supplied as a sticky `ACTION_BATTERY_CHANGED` broadcast.
 */
package flashlight.enlight.settings

import android.content.Intent
import android.os.BatteryManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class RingFlashSettingsTest {

    /**
     * Captured when the test instance is constructed, before any test changes the default zone, so
     * that `restoreZone` puts the original zone back.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /** Makes the clock's current hour of day [hour] by moving the default time zone. */
    private fun muted(hour: Int): Boolean {
        // The offset is (hour − utc + 36) mod 24 − 12 hours, which keeps it between −12 and +11.
        // For example, utc = 5 and hour = 22 give 53 mod 24 − 12 = −7, and 5 − 7 wraps to 22.
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        TimeZone.setDefault(SimpleTimeZone(((hour - utc + 36) % 24 - 12) * 3600_000, "test"))
        return RingFlashSettings.isInDontDisturbTime()
    }

    @Test
    fun dontDisturbWindowMayWrapPastMidnight() {
        val hours = listOf(21, 22, 23, 0, 7, 8, 12)
        RingFlashSettings.setDontDisturb(true)
        // With a window from 22 to 8, the hours 22, 23, 0 and 7 are muted. Hour 8 is not muted
        // because the end is exclusive, and 21 and 12 fall outside the window.
        RingFlashSettings.setDontDisturbStart(22)
        RingFlashSettings.setDontDisturbEnd(8)
        assertEquals(listOf(false, true, true, true, true, false, false), hours.map { muted(it) })

        RingFlashSettings.setDontDisturbStart(0)
        assertEquals(listOf(false, false, false, true, true, false, false), hours.map { muted(it) })

        RingFlashSettings.setDontDisturbStart(8)
        // When start equals end, the window is empty and no hour is muted.
        assertEquals("an empty window mutes nothing", List(7) { false }, hours.map { muted(it) })

        RingFlashSettings.setDontDisturbStart(22)
        RingFlashSettings.setDontDisturb(false)
        // Turning do-not-disturb off unmutes even an hour that lies inside the window.
        assertFalse(muted(23))
    }

    @Test
    fun batteryThresholdsSkipTheFlashBelowTheirPercent() {
        val app = RuntimeEnvironment.getApplication()
        RingFlashSettings.setBatteryThreshold(3)
        // With no sticky battery broadcast yet, even the highest threshold does not skip the
        // flash.
        assertFalse("no battery report counts as full", RingFlashSettings.shouldIgnoreByBattery(app))

        val skipped = mutableListOf<Boolean>()
        // Each pair is a threshold and a battery percent. The level is sent as level × 2 out of a
        // scale of 200, so the percent equals `level`. Threshold n skips the flash below n × 10
        // percent: threshold 1 skips at 9 but not at 10, and threshold 0 never skips.
        for ((threshold, level) in listOf(0 to 1, 1 to 9, 1 to 10, 2 to 19, 2 to 20, 3 to 29, 3 to 30)) {
            RingFlashSettings.setBatteryThreshold(threshold)
            @Suppress("DEPRECATION")
            app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, level * 2).putExtra(BatteryManager.EXTRA_SCALE, 200))
            skipped.add(RingFlashSettings.shouldIgnoreByBattery(app))
        }
        assertEquals(listOf(false, true, false, true, false, true, false), skipped)
        assertEquals(listOf("Off", "10%", "20%", "30%"), RingFlashSettings.getBatteryThresholdLabels())
    }

    @Test
    fun durationAndFrequencyChoicesMapToTimesAndPatterns() {
        assertEquals(listOf("5 s", "15 s", "Until turned off"), RingFlashSettings.getRingDurationLabels())
        val millis = RingFlashSettings.getRingDurationOptions().map {
            RingFlashSettings.setRingDuration(it)
            RingFlashSettings.getRingDurationMillis()
        }
        assertEquals(listOf(5000L, 15000L, -1L), millis)
        // The index reflects the option set last, which is the third option, "Until turned off".
        assertEquals(2, RingFlashSettings.getRingDurationIndex())

        assertEquals(listOf("Gently", "Average", "Dynamic"), RingFlashSettings.getFlashFrequencyLabels())
        val patterns = RingFlashSettings.getFlashFrequencyOptions().map { frequency ->
            RingFlashSettings.getFlashPatternsFor(frequency).map { it.type to it.delay }
        }
        // Every frequency maps to two steps of type 1 and type 2 with the same delay: 800, 500 and
        // 300 ms.
        assertEquals(listOf(listOf(1 to 800L, 2 to 800L), listOf(1 to 500L, 2 to 500L), listOf(1 to 300L, 2 to 300L)), patterns)
        RingFlashSettings.setFlashFrequency(4)
        // A stored frequency of 4 reads back as index 2 with the label "Dynamic".
        assertEquals(2, RingFlashSettings.getFlashFrequencyIndex())
        assertEquals("Dynamic", RingFlashSettings.getFlashFrequencyText())
    }
}
