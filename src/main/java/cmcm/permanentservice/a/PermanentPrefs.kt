/*
 * Wraps a separate Tray store with boolean and string accessors, and uses it to record two
 * reporting facts: whether a daily activation report was made today, and whether a new-install
 * report was made. The daily check compares the stored string with today's date, formatted by
 * FirebaseAnalytics2.dateFormat, for exact equality. The install flag is a boolean that defaults
 * to false. The four report helpers take their context from AppGlobals.getApplication() instead of
 * a parameter, so they throw if that returns null.
 */
package cmcm.permanentservice.a

import android.content.Context
import app.AppGlobals
import cmcm.firebase.analytics.FirebaseAnalytics2
import net.grandcentrix.tray.TrayPreferences
import java.text.SimpleDateFormat
import java.util.Date

class PermanentPrefs {


    companion object {

        private var trayPreferences: TrayPreferences? = null
        private var moduleName = "firebase_module"
        private var prefVersion = 1

        private val oneTimeExecutedDayKey = "Pref_One_Time_Executed_Day"
        var newInstallReportedKey = "pref_new_install_reported"

        private val dayFormat = SimpleDateFormat("yy-MM-dd")

        fun obtainTrayPreferences(context: Context): TrayPreferences {
            if (trayPreferences == null)
                trayPreferences = TrayPreferences(context, moduleName, prefVersion)
            return trayPreferences as TrayPreferences
        }

        /**
         * A null defaultValue throws at the non-null assertion.
         */
        fun getBooleanPref(context: Context, key: String, defaultValue: Boolean?): Boolean {
            return obtainTrayPreferences(context).getBoolean(key, defaultValue!!)
        }

        fun setBooleanPref(context: Context, key: String, value: Boolean) {
            obtainTrayPreferences(context).put(key, value)
        }

        fun getStringPref(context: Context, key: String, defaultValue: String?): String {
            // Falls back to defaultValue and then to an empty string, so callers always get a
            // non-null result.
            return obtainTrayPreferences(context).getString(key, defaultValue) ?: defaultValue ?: ""
        }

        fun setStringPref(context: Context, key: String, value: String) {
            obtainTrayPreferences(context).put(key, value)
        }


        fun isReportedToday(): Boolean {
            val singleDay = FirebaseAnalytics2.dateFormat.format(Date())
            // Exact equality, unlike the substring check in DailyPrefs.
            return getStringPref(AppGlobals.getApplication()!!.applicationContext, "user_daily_activate_report", "") == singleDay
        }

        fun markReportedToday() {
            // Writes today's string under the same key that isReportedToday reads, so the check
            // holds until the date changes.
            setStringPref(AppGlobals.getApplication()!!.applicationContext, "user_daily_activate_report", FirebaseAnalytics2.dateFormat.format(Date()))
        }

        fun isNewInstallReported(): Boolean {
            return getBooleanPref(AppGlobals.getApplication()?.applicationContext as Context, newInstallReportedKey, false)
        }

        fun markNewInstallReported() {
            setBooleanPref(AppGlobals.getApplication()?.applicationContext as Context, newInstallReportedKey, true)
        }


    }

}
