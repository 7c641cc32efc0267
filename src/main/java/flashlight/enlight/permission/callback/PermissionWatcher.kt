/*
 * Watches for a permission to be granted on a background thread, then hands a stored intent to a
 * callback once and clears itself. start() replaces any running watch, stores the checker,
 * callback and intent, and launches a WatchThread. That thread polls the checker under a shared
 * lock until it sees the grant, is interrupted or times out. stop() interrupts the thread and
 * nulls all four fields under the same lock, so a delivery that is under way finishes before its
 * state is cleared.
 */
package flashlight.enlight.permission.callback

import android.content.Context
import android.content.Intent
import info.commonutils.log.Logger
import info.commonutils.lazy.SingletonHolder

class PermissionWatcher(context: Context) {
    private val tag: String = PermissionWatcher::class.java.simpleName
    private val intervalMs = 200L
    /**
     * With the 200 ms interval, a single watch makes at most about 300000 / 200 = 1500 checks.
     */
    private val timeoutMs = 5 * 60 * 1000L // 5 minutes
    /**
     * Guards checker, action, intent and watchThread between stop() and the polling thread.
     */
    private val lock = Object()

    private var checker: PermissionChecker? = null
    private var action: IntentCallback? = null
    private var intent: Intent? = null
    private var watchThread: WatchThread? = null

    /**
     * Stopping first means a second start replaces the running watch rather than adding a second
     * thread.
     */
    fun start(newChecker: PermissionChecker, newAction: IntentCallback, newIntent: Intent) {
        if (watchThread != null) {
            stop()
        }

        checker = newChecker
        action = newAction
        checker?.let { checker ->
            action?.let { action ->
                intent = newIntent
                startThread()
            }
        }
    }

    /**
     * Interrupt comes first and the fields are cleared after taking the lock, so a thread that is
     * delivering finishes first. When the watch thread calls this itself, the lock it already
     * holds is re-entered, and its own interrupt ends the loop at the next sleep or loop check.
     */
    private fun stop() {
        if (watchThread != null) {
            watchThread?.interrupt()

            synchronized(lock) {
                watchThread = null
                checker = null
                action = null
                intent = null
            }
        }
    }

    private fun startThread() {
        // 创建监听线程
        watchThread = WatchThread()
        // 启动线程
        watchThread!!.start()
    }

    // 监听线程
    private inner class WatchThread : Thread() {
        override fun run() {
            // The deadline is fixed once when the thread starts, so the timeout counts from
            // launch, not from the last check.
            val timeStart = System.currentTimeMillis()
            val timeEnd = timeStart + timeoutMs
            while (!this.isInterrupted) {
                // 在执行操作前进行加锁
                try {
                    // Holding the lock while delivering keeps stop() from clearing checker, action
                    // and intent halfway through a delivery. A watch that a new start replaced
                    // leaves the new one's state alone, and a delivery that throws still ends it.
                    synchronized(lock) {
                        if (watchThread === this && checker != null && checker!!.isGranted) {
                            try {
                                // 执行操作
                                if (action != null) {
                                    Logger.log(tag, "action start")
                                    action!!.deliverResult(intent)
                                }
                            } finally {
                                // 停止
                                stop()
                            }
                        }
                    }
                } catch (e: Exception) {
                }
                try {
                    // An interrupt from stop() that arrives during the sleep ends the thread here.
                    sleep(intervalMs)
                } catch (e: InterruptedException) {
                    break
                }
                val current = System.currentTimeMillis()
                // The deadline is checked only after a sleep, so the last check can run up to one
                // interval before the thread gives up.
                if (current > timeEnd) {
                    break
                }
            }
        }
    }

    companion object : SingletonHolder<PermissionWatcher, Context>(::PermissionWatcher)
}
