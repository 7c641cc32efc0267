/*
 * Checks how the Firebase reporter types each value of an event, using the fields of its table.
 * logged initialises ReportManager, sends one enlight_mainpage event with fixed shared values plus
 * the given ones, and splits the last line logged under the Firebase tag on spaces. The event name
 * comes first, then name=value:Type entries.
 */
package flashlight.enlight.report.core

import com.google.firebase.analytics.FirebaseAnalytics
import flashlight.enlight.report.config.ReportManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FirebaseReporterTest {

    private fun logged(specific: Map<String, String>): List<String> {
        ReportManager.init(RuntimeEnvironment.getApplication())
        val shared = mapOf("ver" to "3000000000", "installtime" to "5", "xaid" to "a")
        FirebaseReporter().send("enlight_mainpage", shared, specific, false)
        val line = ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).last().msg
        return line.split(' ')
    }

    @Test
    fun valuesAreTypedByTheirTables() {
        // "-2" checks that a negative value keeps its sign as a Short.
        val values = logged(mapOf("action" to "1", "item_id" to "-2", "extra" to "7"))
        assertEquals("enlight_mainpage", values[0])
        for (value in listOf(
            "action=1:Byte", "item_id=-2:Short", "installtime=5:Long", "xaid=a:String",
            // absent keys are sent as 0, an int too big for int as a long; keys of no table are left out
            "item=0:Byte", "mcc=0:String", "ver=3000000000:Long",
        )) {
            assertTrue("$value in $values", value in values)
        }
        assertFalse(values.any { it.startsWith("extra=") })
    }

    @Test
    fun aValueThatIsNoNumberIsLeftOutAndTheEventStillLogged() {
        // "x" does not parse as a number. Only that entry is missing, and the event name still
        // leads the line.
        val values = logged(mapOf("action" to "x", "item" to "2"))
        assertEquals("enlight_mainpage", values[0])
        assertFalse(values.any { it.startsWith("action=") })
    }
}
