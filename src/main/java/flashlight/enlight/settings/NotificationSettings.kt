/*
 * Reads and writes the notification-flash settings through PrefsHelper: an alert list, an on/off
 * switch, a do-not-disturb hour window, a battery threshold, a flash frequency and two more
 * boolean flags. Only the alert list is also held in memory, in a companion-level set that is
 * filled lazily from a comma-joined preference and rewritten whole on each set. Threshold and
 * frequency are stored as option numbers, and the index, label and text helpers all map those
 * numbers through the same option arrays. isDontDisturbActive and shouldIgnoreByBattery combine
 * the stored values with the clock and the battery broadcast.
 */
package flashlight.enlight.settings

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.text.TextUtils
import flashlight.enlight.LumosApplication
import flashlight.enlight.R
import flashlight.enlight.notification.NotificationMonitorService
import flashlight.enlight.playstats.PlayRecord
import info.commonutils.log.Logger
import java.util.Calendar
import java.util.Locale

open class NotificationSettings {

    companion object  {


        /**
         * In-memory cache of the alert list; an empty set counts as not yet loaded, so
         * alertListCopy reads the preference whenever it finds it empty.
         */
        private val alertList:HashSet<String> = HashSet<String>()

        /**
         * Hands out the live cache itself: adding or removing through it changes what
         * alertListCopy returns, but nothing is written to the preferences.
         */
        val alertListSet: HashSet<String> get() = alertList

        val alertListCopy: HashSet<String> get() {
            // Loads only while the cache is empty. With no stored value, splitting the empty
            // string adds one empty entry, so the cache is no longer empty afterwards.
            if (alertListSet.size <= 0) {
                val sets = PrefsHelper.getInstance().getString(KEY_ALERT_LIST, "")
                alertListSet.addAll(sets.split(","))
            }

            // clone gives a new set holding the same strings, so callers can change it without
            // touching the cache.
            val newSet = alertListSet.clone() as HashSet<String>
            return newSet
        }

        fun setAlertList(set: HashSet<String>) {
            // Replaces the cache, then persists the same set joined with commas, for example {a,
            // b} stored as "a,b"; a string that itself holds a comma comes back as two entries
            // after a reload.
            alertListSet.clear()
            alertListSet.addAll(set)

            Logger.info("lumos.ringflashmode", "[NotificaitonMode] set Alert = " + TextUtils.join(",", set.toArray()))

            PrefsHelper.getInstance().putString(KEY_ALERT_LIST, TextUtils.join(",", set.toArray()))
        }

        fun isFlashEnabledBefore(): Boolean {
            return PrefsHelper.getInstance().getBoolean(KEY_ENABLE_BEFORE, false)
        }

        fun setNotificationFlashEnabled(enabled: Boolean ) {
            Logger.info("lumos.ringflashmode", "[NotificaitonMode] set Enable = " + enabled)
            PrefsHelper.getInstance().putBoolean(KEY_ENABLE, enabled)
            // The earlier-enabled flag is only ever set to true here, so once any call enables the
            // feature it stays true even after a later disable.
            if (enabled) {
                PrefsHelper.getInstance().putBoolean(KEY_ENABLE_BEFORE, true)
            }

            // On every call, enabling or disabling, the NotificationMonitorService component is
            // switched off and then back on, ending enabled either way; DONT_KILL_APP keeps the
            // app process alive through both changes.
            val pm = LumosApplication.getApplication().packageManager

            pm.setComponentEnabledSetting(ComponentName(LumosApplication.getApplication(), NotificationMonitorService::class.java),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)


            pm.setComponentEnabledSetting(ComponentName(LumosApplication.getApplication(), NotificationMonitorService::class.java),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)

        }

        fun isNotificationFlashEnabled(): Boolean {
            return PrefsHelper.getInstance().getBoolean(KEY_ENABLE, false)

        }

        fun setDontDisturb(enabled: Boolean) {
            PrefsHelper.getInstance().putBoolean(KEY_DONT_DISTURB, enabled)
        }

        fun isDontDisturb(): Boolean {
            val enabled = PrefsHelper.getInstance().getBoolean(KEY_DONT_DISTURB, false)
            return enabled
        }

        fun setDontDisturbStartTime(fromHour: Int) {
            PrefsHelper.getInstance().putInt(KEY_DONT_DISTURB_STARTTIME, fromHour)
        }

        fun getDontDisturbStartTime(): Int {
            return PrefsHelper.getInstance().getInt(KEY_DONT_DISTURB_STARTTIME, 0)
        }

        fun setDontDisturbEndTime(endHour: Int) {
            PrefsHelper.getInstance().putInt(KEY_DONT_DISTURB_ENDTIME, endHour)
        }

        /**
         * With nothing saved, the window runs from hour 0 to hour 8, shown as "12 am - 8 am".
         */
        fun getDontDisturbEndTime(): Int {
            return PrefsHelper.getInstance().getInt(KEY_DONT_DISTURB_ENDTIME, 8)
        }

        fun getDontDisturbTimeText(): String {
            // Example: start 22 and end 7 give "10 pm - 7 am"; when the switch is off, the string
            // resource is returned and the hours are not read.
            val dndTimeText = if (isDontDisturb())
                String.format("%s - %s",
                        formatHour(getDontDisturbStartTime()),
                        formatHour(getDontDisturbEndTime()),
                        Locale.US
                )
            else
                LumosApplication.getApplication().getString(R.string.fl_off)
            return dndTimeText
        }


        fun setBatteryThreshold(threshold: Int) {
            PrefsHelper.getInstance().putInt(KEY_BATTERY_THRESHOLD, threshold)
        }

        fun getBatteryThreshold(): Int {
            // Stores an option number from 0 to 3, not a percentage; the default 2 maps to the 20%
            // label and the 20% check.
            return PrefsHelper.getInstance().getInt(KEY_BATTERY_THRESHOLD, 2)
        }

        fun getBatteryThresholdOptions(): Array<Int>{
            return arrayOf(0, 1, 2, 3)
        }

        /**
         * Counts the options before the stored value: value 2 passes 0 and 1, giving index 2. A
         * stored value not among the options yields 4, one past the last index.
         */
        fun getBatteryThresholdIndex(): Int {
            val level = getBatteryThreshold()

            val values = getBatteryThresholdOptions()
            val subList = mutableListOf<Int>()
            for (v in values) {
                if (v == level) {
                    break
                }
                subList.add(v)
            }

            return subList.size
        }

        fun getBatteryThresholdLabels(): ArrayList<String>{
            val labels = ArrayList<String>()

            val values = getBatteryThresholdOptions()
            for (v in values) {
                labels.add(getBatteryThresholdLabel(v))
            }

            return labels
        }

        private fun getBatteryThresholdLabel(value: Int): String{

            // Option 0 shows the close string resource; any number outside 0..3 gives an empty
            // label.
            return when (value) {
                0 -> LumosApplication.getApplication().getString(R.string.fl_close)
                1 -> "10%"
                2 -> "20%"
                3 -> "30%"
                else -> ""
            }

        }

        fun getBatteryThresholdText():String {
            val level = getBatteryThreshold()
            return getBatteryThresholdLabel(level)
        }


        fun setFlashFrequency(frequency: Int) {
            PrefsHelper.getInstance().putInt(KEY_FLASH_FREQUENCY, frequency)
        }

        fun getFlashFrequency(): Int {
            // Stores option 1, 2 or 3, default 1; the labels turn these into flash counts of 3, 5
            // and 10.
            return PrefsHelper.getInstance().getInt(KEY_FLASH_FREQUENCY, 1)
        }

        fun getFlashFrequencyOptions(): Array<Int>{
            return arrayOf(1, 2, 3)
        }

        /**
         * Same counting as the battery index: value 3 gives 2, and a stored value not among the
         * options gives 3.
         */
        fun getFlashFrequencyIndex(): Int {
            val level = getFlashFrequency()

            val values = getFlashFrequencyOptions()
            val subList = mutableListOf<Int>()
            for (v in values) {
                if (v == level) {
                    break
                }
                subList.add(v)
            }
            return subList.size
        }

        fun getFlashFrequencyLabels(): ArrayList<String>{
            val labels = ArrayList<String>()
            val values = getFlashFrequencyOptions()
            for (v in values) {
                labels.add(getFlashFrequencyLabel(v))
            }

            return labels
        }

        private fun getFlashFrequencyLabel(value: Int): String{
            // Maps the option to the count put into the string template; unknown options fall back
            // to 3, the same as option 1.
            val level = when (value) {
                1 -> 3
                2 -> 5
                3 -> 10
                else -> 3
            }
            val template = LumosApplication.getApplication().getString(R.string.noti_reminder_flash_times)
            val string = String.format(template, level)

            return string
        }

        fun getFlashFrequencyText(): String {
            val level = getFlashFrequency()
            return this.getFlashFrequencyLabel(level)
        }

        fun getFlashPatterns(): ArrayList<PlayRecord> {
            val level = getFlashFrequency()
            return buildFlashPatterns(level)
        }

        /**
         * The argument is not read, so every frequency gets these same two records; only
         * getFlashDurationMillis varies with the frequency.
         */
        fun buildFlashPatterns(value: Int): ArrayList<PlayRecord> {

            // The pattern is the same for every frequency
            val pattern = arrayListOf<PlayRecord>()
            pattern.add(PlayRecord(1, 400L))
            pattern.add(PlayRecord(2, 400L))
            return pattern
        }

        fun getFlashDurationMillis(): Long {
            // Each duration is the label's count times 800, the sum of the two 400 values in the
            // pattern: 3 × 800 = 2400, 5 × 800 = 4000, 10 × 800 = 8000. An option outside 1..3
            // gives -1.
            val duration = when (getFlashFrequency()) {
                1 -> 2400L
                2 -> 4000L
                3 -> 8000L
                else -> -1L
            }
            return duration
        }

        fun isDontDisturbActive(): Boolean {

            Logger.debug("lumos.ringflashmode", "[DontDisturb] Enable = " + isDontDisturb())

            if (!isDontDisturb()) {
                return false
            }

            // Only whole hours are compared, so minutes are ignored: with end 8, 7:59 counts as
            // inside the window and 8:00 does not.
            val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            val startHour = getDontDisturbStartTime()
            val endHour = getDontDisturbEndTime()

            Logger.debug("lumos.ringflashmode", "[DontDisturb] Start  = " + startHour + ", end = " + endHour + ", current = " + currentHour)

            // A range whose end lies before its start runs over midnight
            return if (endHour < startHour) {
                // Overnight trace with start 22 and end 7: hour 23 is not within 7..21, so active;
                // hour 12 is, so inactive. Equal start and end take the else branch and are never
                // active.
                !(startHour > currentHour && currentHour >= endHour)
            } else
                startHour <= currentHour && currentHour < endHour

        }

        fun shouldIgnoreByBattery(context: Context): Boolean {
            val mode = getBatteryThreshold()
            Logger.debug("lumos.ringflashmode", "[Battery] mode  = " + mode)

            // Option 0 turns the check off without reading the battery.
            if (mode == 0)
                return false

            val percentage = getBatteryLevelPercent(context)


            Logger.debug("lumos.ringflashmode", "[Battery] battery  = " + percentage)

            // Comparisons are strict: with option 2 a level of exactly 20 is not ignored while 19
            // is. Stored values above 3 pass every test and return false.
            if (mode == 1 && percentage < 10) {
                Logger.debug("lumos.ringflashmode", "[Battery] ignore by 10% ")
                return true
            }

            if (mode == 2 && percentage < 20) {
                Logger.debug("lumos.ringflashmode", "[Battery] ignore by 20% ")
                return true
            }

            if (mode == 3 && percentage < 30) {
                Logger.debug("lumos.ringflashmode", "[Battery] ignore by 30% ")
                return true
            }

            return false
        }

        private fun getBatteryLevelPercent(context: Context): Int {
            // Registering a null receiver only returns the last sticky ACTION_BATTERY_CHANGED
            // intent, or null if there is none, and registers nothing.
            val batteryIntent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            val level = batteryIntent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
            val scale = batteryIntent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
            // Example: level 45 on scale 100 gives 45. If the intent is null, both fall back to
            // -1, and -1 / -1 × 100 gives 100, so the battery check then never ignores.
            val batteryPct = level / scale.toFloat() * 100
            return batteryPct.toInt()

        }

        fun formatHour(hour: Int): String {
            // Hours take the 12-hour number with an am or pm suffix. Example: 14 becomes "2 pm",
            // 0 becomes "12 am". Anything outside 0..23 gives an empty string.
            if (hour in 0..11) {
                // Adding 11 before the modulo turns 0 and 12 into 12 instead of 0: 5 gives 16 % 12
                // + 1 = 5, and 12 gives 23 % 12 + 1 = 12.
                return ((hour + 11) % 12 + 1).toString() + " am"
            } else if (hour in 12..23) {
                return ((hour + 11) % 12 + 1).toString() + " pm"
            } else return ""
        }


        // mode
        private const val KEY_ALERT_LIST = "pref_key_notificaiton_alert_list"
        /**
         * These strings name the stored preferences; renaming one leaves values saved under the
         * old string unread, so that setting falls back to its default.
         */
        private const val KEY_ENABLE = "pref_key_notification_flash_enable"
        private const val KEY_ENABLE_BEFORE = "pref_key_notification_flash_enable_before"
        private const val KEY_DONT_DISTURB = "pref_key_notification_dont_disturb"
        private const val KEY_DONT_DISTURB_STARTTIME = "pref_key_notification_dont_disturb_starttime"
        private const val KEY_DONT_DISTURB_ENDTIME = "pref_key_notification_dont_disturb_endtime"
        private const val KEY_BATTERY_THRESHOLD = "pref_key_notification_battery_threshold"
        private const val KEY_FLASH_FREQUENCY = "pref_key_notification_flash_freq"

        // permission
        private const val KEY_GOTO_PERMISSION = "pref_key_notification_goto_permission"
        private const val KEY_TUTORIAL = "pref_key_notification_show_manager_tutorial"

        /**
         * Stores whatever is passed; isGotoPermission reads false until a value has been stored.
         */
        fun setGotoPermission(isShown: Boolean) {
            PrefsHelper.getInstance().putBoolean(KEY_GOTO_PERMISSION, isShown)
        }

        val isGotoPermission: Boolean
            get() = PrefsHelper.getInstance().getBoolean(KEY_GOTO_PERMISSION, false)

        /**
         * Only ever sets true, and nothing in this class clears it, so isManagerTutorialShown
         * stays true once this is called.
         */
        fun markManagerTutorialShown() {
            PrefsHelper.getInstance().putBoolean(KEY_TUTORIAL, true)
        }

        val isManagerTutorialShown: Boolean
            get() = PrefsHelper.getInstance().getBoolean(KEY_TUTORIAL, false)
    }
}
