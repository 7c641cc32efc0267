/*
 * Checks ToastManager's queue using Recorder toasters that log their show and hide calls. The main
 * looper's clock is advanced in fixed steps to see when each toast is hidden and the next one
 * shown. Here LENGTH_LONG keeps a toast up for more than 3000 ms and no more than 3500 ms.
 */
package info.commonutils.toast

import android.os.Looper
import android.widget.Toast
import app.commonutils.rate.Toaster
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ToastManagerTest {

    private val log = ArrayList<String>()

    /**
     * When broken is set, show throws, standing for a toast that cannot be shown.
     */
    private inner class Recorder(val name: String, val broken: Boolean = false) : Toaster {
        override fun show() {
            if (broken) throw IllegalStateException("dead")
            log.add("show $name")
        }

        override fun hide() {
            log.add("hide $name")
        }
    }

    private fun idleMillis(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun toastsShowOneAfterAnotherForTheirDurationAndADeadOneIsSkipped() {
        val manager = ToastManager.getInstance()
        // getInstance gives a shared manager, so its records are cleared to keep toasts from other
        // tests out of the queue.
        manager.records.clear()
        val long = Recorder("long")
        manager.show(long, Toast.LENGTH_LONG)
        manager.show(Recorder("dead", broken = true), Toast.LENGTH_SHORT)
        val short = Recorder("short")
        manager.show(short, Toast.LENGTH_SHORT)
        // Queued again: it keeps its place and takes the new duration.
        manager.show(short, Toast.LENGTH_LONG)
        // Only the first toast shows at once, and the others wait in the queue.
        assertEquals(listOf("show long"), log)

        idleMillis(3000)
        assertEquals(listOf("show long"), log)
        idleMillis(500)
        // At 3500 ms the long toast is hidden. The broken one throws, is skipped without a log
        // entry, and short shows straight away.
        assertEquals(listOf("show long", "hide long", "show short"), log)
        idleMillis(3000)
        // short is still shown after 3000 ms, so it took the LONG duration from its second show
        // call.
        assertEquals(listOf("show long", "hide long", "show short"), log)
        idleMillis(500)
        // short is hidden after 3500 ms and was shown only once, although it was queued twice.
        assertEquals(listOf("show long", "hide long", "show short", "hide short"), log)
    }
}
