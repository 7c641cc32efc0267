/*
 * Opens the quiet-hours screen in each of its two modes and checks the start and end hours it
 * shows, along with the summary text the settings build. Both are on a 12-hour clock. With the
 * values set before each call, modeAllDay shows the ring flash hours and modeTimeRange shows the
 * notification hours.
 */
package flashlight.enlight.setting

import android.widget.TextView
import flashlight.enlight.R
import flashlight.enlight.settings.NotificationSettings
import flashlight.enlight.settings.RingFlashSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DontDisturbActivityTest {

    /**
     * Quiet hours are switched off after each test. The stored hours are left as they are.
     */
    @After
    fun resetSettings() {
        RingFlashSettings.setDontDisturb(false)
        NotificationSettings.setDontDisturb(false)
    }

    /**
     * Returns the texts of the begin and end hour views, in that order.
     */
    private fun shownHours(mode: Int): List<String> {
        val intent = DontDisturbActivity.createIntent(RuntimeEnvironment.getApplication(), mode)
        val activity = Robolectric.buildActivity(DontDisturbActivity::class.java, intent).setup().get()
        return listOf(R.id.beginTime, R.id.endTime).map { activity.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun hoursShowOnATwelveHourClockInBothModes() {
        RingFlashSettings.setDontDisturb(true)
        RingFlashSettings.setDontDisturbStart(22)
        RingFlashSettings.setDontDisturbEnd(23)
        assertEquals(listOf("10 pm", "11 pm"), shownHours(DontDisturbActivity.modeAllDay))
        assertEquals("10 pm - 11 pm", RingFlashSettings.getDontDisturbText())

        NotificationSettings.setDontDisturb(true)
        NotificationSettings.setDontDisturbStartTime(0)
        NotificationSettings.setDontDisturbEndTime(12)
        // Hour 0 reads 12 am and hour 12 reads 12 pm. These are the two edges where a 12-hour
        // clock does not show the hour as stored.
        assertEquals(listOf("12 am", "12 pm"), shownHours(DontDisturbActivity.modeTimeRange))
        assertEquals("12 am - 12 pm", NotificationSettings.getDontDisturbTimeText())
    }
}
