/*
 * Saves the current time on recordLeaveTime, and wasLeftRecently reports whether under 2000
 * milliseconds have passed since then; with nothing saved, the default 0 makes it false.
 */
package flashlight.enlight.settings

object LastActivityTracker {

    private const val KEY_LEAVE_MILLIS = "prefkey_last_activity_leave_time"

    fun recordLeaveTime() {
        val now = System.currentTimeMillis()
        PrefsHelper.getInstance().putLong(KEY_LEAVE_MILLIS, now)
    }

    fun wasLeftRecently(): Boolean {
        val now = System.currentTimeMillis()
        val last = PrefsHelper.getInstance().getLong(KEY_LEAVE_MILLIS, 0)
        return ((now - last).toDouble() < 2000)
    }
}
