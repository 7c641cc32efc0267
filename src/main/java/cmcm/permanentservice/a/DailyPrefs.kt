/*
 * Keeps a per-day marker in a lazily created Tray preferences store, so callers can tell whether
 * some work already ran on the current calendar day. hasRunToday and markRunToday both format the
 * current date with dayFormat and reach the one cached store through the string accessors.
 */
package cmcm.permanentservice.a

import android.content.Context
import net.grandcentrix.tray.TrayPreferences
import java.text.SimpleDateFormat
import java.util.Date

class DailyPrefs {


    companion object {

        /**
         * Created by the first obtainTrayPreferences call and reused after that; the check and the
         * assignment are not synchronized.
         */
        private var trayPreferences: TrayPreferences? = null
        var moduleName = "PermanentService"
        var prefVersion = 1

        var oneTimeExecutedDayKey = "Pref_One_Time_Executed_Day"

        /**
         * Two-digit year, month and day, in the default locale and time zone.
         */
        val dayFormat = SimpleDateFormat("yy-MM-dd")

        fun obtainTrayPreferences(context: Context): TrayPreferences {
            if (trayPreferences == null)
                trayPreferences = TrayPreferences(context, moduleName, prefVersion)
            return trayPreferences as TrayPreferences
        }

        fun getStringPref(context: Context, key: String, defaultValue: String?): String {
            return obtainTrayPreferences(context).getString(key, defaultValue)
        }

        fun setStringPref(context: Context, key: String, value: String) {
            obtainTrayPreferences(context).put(key, value)
        }


        fun hasRunToday(context: Context): Boolean {
            val singleDay = dayFormat.format(Date())
            val oneTimeExecuteDay = getStringPref(context, oneTimeExecutedDayKey, "")
            // Matches by substring, so a stored value equal to today's formatted string counts;
            // the empty default holds no formatted date, so this is false until markRunToday has
            // run.
            return oneTimeExecuteDay.contains(singleDay)
        }

        fun markRunToday(context: Context) {
            val singleDay = dayFormat.format(Date())
            // Overwrites any earlier day, so only the most recent day is kept.
            setStringPref(context, oneTimeExecutedDayKey, singleDay)
        }


    }

}
