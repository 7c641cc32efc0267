/*
 * Keeps the ring-flash settings in one companion object. Each option is read and written through
 * PrefsHelper under its own key, and a default is returned when nothing is stored. Stored codes
 * for battery threshold, flash frequency and ring duration are turned into list indexes, display
 * labels and runtime values (play records, milliseconds, a battery check) by matching helpers, so
 * the options arrays and the label and value switches must agree on the same codes. Only the
 * enabled flag is cached in memory. The quiet-hours and battery checks read the clock and battery
 * state anew on each call.
 */
package flashlight.enlight.settings

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import flashlight.enlight.LumosApplication
import flashlight.enlight.R
import flashlight.enlight.playstats.PlayRecord
import info.commonutils.log.Logger
import java.util.Calendar

class RingFlashSettings {
    companion object {
        // 0 = not loaded from prefs yet, 1 = ring flash enabled, 2 = ring flash disabled
        var mode: Int = 0

        fun setRingFlashEnabled(enable: Boolean) {
            mode = if (enable) 1 else 2
            PrefsHelper.getInstance().putBoolean("pref_key_ring_flash_enable", enable)
        }

        /**
         * Reads the preference only while mode is 0 and serves the cached mode afterwards. Once
         * mode is nonzero, only setRingFlashEnabled changes it, so a value written to the same key
         * by any other route is not seen until mode is reset to 0.
         */
        fun isRingFlashEnabled(): Boolean {
            if (mode == 0) { // load the stored value once
                val isRingFlashEnabled = PrefsHelper.getInstance().getBoolean("pref_key_ring_flash_enable", false)
                mode = if (isRingFlashEnabled) 1 else 2
            }
            return mode == 1
        }

        fun setDontDisturb(enabled: Boolean) {
            PrefsHelper.getInstance().putBoolean("pref_key_ring_dont_disturb", enabled)
        }

        fun isDontDisturb() : Boolean {
            return PrefsHelper.getInstance().getBoolean("pref_key_ring_dont_disturb", false)
        }

        /**
         * Values are hours of the day, read back by isInDontDisturbTime and shown through
         * formatHour.
         */
        fun setDontDisturbStart(startTime: Int) {
            PrefsHelper.getInstance().putInt("pref_key_dont_disturb_starttime", startTime)
        }

        fun getDontDisturbStart() : Int {
            return PrefsHelper.getInstance().getInt("pref_key_dont_disturb_starttime", 0)
        }

        fun setDontDisturbEnd(endTime: Int) {
            PrefsHelper.getInstance().putInt("pref_key_dont_disturb_endtime", endTime)
        }

        fun getDontDisturbEnd() : Int {
            // With the default start of 0, the unconfigured quiet period runs from midnight up to,
            // but not including, 8:00.
            return PrefsHelper.getInstance().getInt("pref_key_dont_disturb_endtime", 8)
        }

        fun getDontDisturbText() : String {
            return if (isDontDisturb()) {
                String.format("%s - %s", formatHour(getDontDisturbStart()), formatHour(getDontDisturbEnd()), java.util.Locale.US)
            }
            else LumosApplication.getApplication().getString(R.string.fl_off)
        }

        /**
         * The expression (h + 11) % 12 + 1 maps both 0 and 12 to 12 and 23 to 11, so only the
         * am/pm suffix depends on the half of the day.
         */
        fun formatHour(hourOfDay: Int) : String {
            // Hours are shown on a 12-hour clock: 13 is shown as "1 pm", and 0 as "12 am".
            // Values outside 0..23 give an empty string.
            return if (hourOfDay in 0..11) "${(hourOfDay + 11) % 12 + 1} am"
            else if (hourOfDay in 12..23) "${(hourOfDay + 11) % 12 + 1} pm"
            else ""
        }

        fun setBatteryThreshold(batteryValue: Int) {
            PrefsHelper.getInstance().putInt("pref_key_battery_threshold", batteryValue)
        }

        fun getBatteryThreshold(): Int {
            return PrefsHelper.getInstance().getInt("pref_key_battery_threshold", 2)
        }

        /**
         * These are codes, not percentages: 0 turns the check off and 1 to 3 stand for the 10%,
         * 20% and 30% levels used by the label and shouldIgnoreByBattery.
         */
        fun getBatteryThresholdOptions(): Array<Int> {
            return arrayOf(0, 1, 2, 3)
        }

        /**
         * Counts the options that come before the stored one, which gives its position. For a
         * stored 2 the result is 2; a stored value missing from the options gives the array size,
         * 4.
         */
        fun getBatteryThresholdIndex(): Int {
            val threshold = getBatteryThreshold()
            val options = getBatteryThresholdOptions()
            val result = ArrayList<Int>()
            for ((i, v) in options.withIndex()) {
                if (v == threshold) break
                result.add(i)
            }
            return result.size
        }

        fun getBatteryThresholdLabels(): ArrayList<String> {
            val labels = ArrayList<String>()
            for (v in getBatteryThresholdOptions()) {
                labels.add(getBatteryThresholdLabel(v))
            }
            return labels
        }

        /**
         * Codes outside 0..3 get an empty label.
         */
        private fun getBatteryThresholdLabel(threshold: Int): String {
            return when (threshold) {
                0 -> LumosApplication.getApplication().getString(R.string.fl_close)
                1 -> "10%"
                2 -> "20%"
                3 -> "30%"
                else -> ""
            }
        }

        fun getBatteryThresholdText(): String {
            val frq = getBatteryThreshold()
            return getBatteryThresholdLabel(frq)
        }

        fun setFlashFrequency(frequency: Int) {
            PrefsHelper.getInstance().putInt("pref_key_ring_flash_freq", frequency)
        }

        fun getFlashFrequency(): Int {
            return PrefsHelper.getInstance().getInt("pref_key_ring_flash_freq", 2)
        }

        fun getFlashFrequencyOptions(): Array<Int> {
            return arrayOf(1, 2, 4)
        }

        /**
         * Same position lookup as for the battery threshold. The default 2 gives index 1, and a
         * stored 4 gives 2.
         */
        fun getFlashFrequencyIndex(): Int {
            val frequency = getFlashFrequency()
            val options = getFlashFrequencyOptions()
            val result = ArrayList<Int>()
            for ((i,v) in options.withIndex()) {
                if (v == frequency) break
                result.add(i)
            }
            return result.size
        }

        fun getFlashFrequencyLabels(): ArrayList<String> {
            val labels = ArrayList<String>()
            for (v in getRingDurationOptions()) {
                labels.add(getFlashFrequencyLabel(v))
            }
            return labels
        }

        /**
         * Each code maps to its own string resource; any other value gives an empty string.
         */
        private fun getFlashFrequencyLabel(frequency: Int): String {
            return when (frequency) {
                1 -> LumosApplication.getApplication().getString(R.string.fl_coming_call_notify_mode_gently)
                2 -> LumosApplication.getApplication().getString(R.string.fl_coming_call_notify_mode_average)
                4 -> LumosApplication.getApplication().getString(R.string.fl_coming_call_notify_mode_dynamic)
                else -> ""
            }
        }

        fun getFlashFrequencyText(): String {
            val frq = getFlashFrequency()
            return getFlashFrequencyLabel(frq)
        }

        fun setRingDuration(duration: Int) {
            PrefsHelper.getInstance().putInt("pref_key_ring_duration", duration)
        }

        fun getRingDuration(): Int {
            return PrefsHelper.getInstance().getInt("pref_key_ring_duration", 4)
        }

        fun getRingDurationOptions(): Array<Int> {
            return arrayOf(1, 2, 4)
        }

        /**
         * With the default duration code 4, the index is 2, the last entry.
         */
        fun getRingDurationIndex(): Int {
            val duration = getRingDuration()
            val options = getRingDurationOptions()
            val result = ArrayList<Int>()
            for ((i,v) in options.withIndex()) {
                if (v == duration) break
                result.add(i)
            }
            return result.size
        }

        fun getRingDurationLabels(): ArrayList<String> {
            val labels = ArrayList<String>()
            for (v in getRingDurationOptions()) {
                labels.add(getRingDurationLabel(v))
            }
            return labels
        }

        private fun getRingDurationLabel(duration: Int): String {
            return when (duration) {
                // The fl_second resource is used as a format string with the seconds count. The 5
                // and 15 here match the 5000 and 15000 in getRingDurationMillis.
                1 -> String.format(LumosApplication.getApplication().getString(R.string.fl_second), 5)
                2 -> String.format(LumosApplication.getApplication().getString(R.string.fl_second), 15)
                4 -> LumosApplication.getApplication().getString(R.string.fl_coming_call_notify_until_turn_off)
                else -> ""
            }
        }

        fun getRingDurationText(): String {
            val dur = getRingDuration()
            return getRingDurationLabel(dur)
        }

        fun getFlashPatterns(): ArrayList<PlayRecord> {
            val frq =  getFlashFrequency()
            return getFlashPatternsFor(frq)
        }

        /**
         * Builds a two-record pattern whose second value shrinks as the code grows: 1 gives 800, 4
         * gives 300. Any other code, including the default 2 and unknown values, falls to the 500
         * pair.
         */
        fun getFlashPatternsFor(frequency: Int): ArrayList<PlayRecord> {
            val flashlightPatterns = ArrayList<PlayRecord>()
            when (frequency) {
                1 -> {
                    flashlightPatterns.add(PlayRecord(1, 800))
                    flashlightPatterns.add(PlayRecord(2, 800))
                }
                4 -> {
                    flashlightPatterns.add(PlayRecord(1, 300))
                    flashlightPatterns.add(PlayRecord(2, 300))
                }
                else -> {
                    flashlightPatterns.add(PlayRecord(1, 500))
                    flashlightPatterns.add(PlayRecord(2, 500))
                }
            }
            return flashlightPatterns
        }

        /**
         * Code 4, whose label is the "until turn off" text, and any unknown code both map to -1.
         */
        fun getRingDurationMillis(): Long {
            return when (getRingDuration()) {
                1 -> 5000L // 5 seconds
                2 -> 15000L // 15 seconds
                else -> -1L
            }
        }

        /**
         * Uses the device's current local hour, so minutes are ignored and the check changes only
         * on whole hours.
         */
        fun isInDontDisturbTime(): Boolean {
            Logger.log("lumos.ringflashmode", "[DontDisturb] Enable = ${isDontDisturb()}")
            if (!isDontDisturb()) return false
            val c = Calendar.getInstance()
            val currentHour = c.get(Calendar.HOUR_OF_DAY)
            val start = getDontDisturbStart()
            val end = getDontDisturbEnd()
            Logger.log("lumos.ringflashmode", "[DontDisturb] Start  = $start, end = $end, current = $currentHour")
            // When end is not before start, the window is the half-open range [start, end). If
            // start equals end it is empty, so the check is always false.
            return if (end >= start) {
                start <= currentHour && currentHour < end
            }
            else {
                // period wraps past midnight
                !(end <= currentHour && currentHour < start)
            }
        }

        /**
         * This local mode holds the battery threshold code and shadows the companion's ring-flash
         * mode field.
         */
        fun shouldIgnoreByBattery(context: Context): Boolean {
            val mode = getBatteryThreshold()
            Logger.log("lumos.ringflashmode", "[Battery] mode  = $mode")
            // Code 0 skips the battery read entirely, so the flash is never suppressed for battery
            // reasons.
            if (mode == 0) return false
            val battery = getBatteryLevel(context)
            Logger.log("lumos.ringflashmode", "[Battery] battery  = $battery")
            // The comparison is strict: at exactly 20% with code 2, the flash is not ignored.
            // Codes above 3 fall to false.
            return when {
                mode == 1 && battery < 10 -> {
                    Logger.log("lumos.ringflashmode", "[Battery] ignore by 10% ")
                    true
                }
                mode == 2 && battery < 20 -> {
                    Logger.log("lumos.ringflashmode", "[Battery] ignore by 20% ")
                    true
                }
                mode == 3 && battery < 30 -> {
                    Logger.log("lumos.ringflashmode", "[Battery] ignore by 30% ")
                    true
                }
                else -> false
            }
        }

        /**
         * Passing a null receiver returns the last sticky battery broadcast without registering
         * anything, so no unregister call is needed.
         */
        private fun getBatteryLevel(context: Context): Int {
            val batteryIntent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            val level = batteryIntent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
            val scale = batteryIntent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
            // Level is scaled to a percentage and truncated toward zero. For example, level 45
            // with scale 50 gives 90, and 199 out of 200 gives 99.
            val batteryPercent = level / scale.toFloat() * 100
            return batteryPercent.toInt()
        }
    }
}
