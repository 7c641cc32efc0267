package flashlight.enlight.settings

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class NotificationSettingsTest {

    /** Whether do-not-disturb holds now for the window [start, end) given in hours from now. */
    private fun activeForWindow(start: Int, end: Int): Boolean {
        // Hours are set relative to now so the result does not depend on the time of day, and +24
        // keeps negative offsets in 0..23: at hour 0, an offset of -2 gives 22.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        NotificationSettings.setDontDisturbStartTime((hour + start + 24) % 24)
        NotificationSettings.setDontDisturbEndTime((hour + end + 24) % 24)
        // The window holds from its start hour inclusive up to its end hour exclusive.
        return NotificationSettings.isDontDisturbActive()
    }

    @Test
    fun doNotDisturbWindowHoldsFromItsStartUpToItsEndAcrossMidnight() {
        NotificationSettings.setDontDisturb(true)
        // Starting now, ending in an hour; ended an hour ago; starting in an hour.
        assertEquals(listOf(true, false, false),
            listOf(activeForWindow(0, 1), activeForWindow(-2, 0), activeForWindow(1, 3)))
        // Every hour but the next one, and every hour but this one: one of the two wraps midnight.
        assertEquals(listOf(true, false), listOf(activeForWindow(2, 1), activeForWindow(1, 0)))
        NotificationSettings.setDontDisturb(false)
        assertEquals(false, activeForWindow(0, 1))
    }

}
