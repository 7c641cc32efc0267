/*
 * Wraps a Tray AppPreferences store in one lazily created shared instance, with typed put and get
 * pairs keyed by string. getInstance passes the Application, so every caller shares the same
 * store.
 */
package flashlight.enlight.settings

import android.content.Context
import flashlight.enlight.LumosApplication
import info.commonutils.lazy.SingletonHolder
import net.grandcentrix.tray.AppPreferences

class PrefsHelper(context: Context) {
    /**
     * Using applicationContext keeps the store from holding on to the Context passed in.
     */
    private val tray: AppPreferences = AppPreferences(context.applicationContext)

    companion object : SingletonHolder<PrefsHelper, Context>(::PrefsHelper) {
        fun getInstance(): PrefsHelper = get(LumosApplication.getApplication())
    }

    fun putString(key: String, value: String) {
        tray.put(key, value)
    }

    fun getString(key : String, defaultValue: String) : String {
        // The Elvis fallback gives callers a non-null String even when the store returns null.
        return tray.getString(key, defaultValue) ?: defaultValue
    }

    fun putBoolean(key : String, value : Boolean) {
        tray.put(key, value)
    }

    fun getBoolean(key : String, defaultValue: Boolean) : Boolean {
        return tray.getBoolean(key, defaultValue)
    }

    fun putInt(key : String, value : Int) {
        tray.put(key, value)
    }

    fun getInt(key : String, defaultValue : Int) : Int {
        return tray.getInt(key, defaultValue)
    }

    fun putLong(key : String, value : Long) {
        tray.put(key, value)
    }

    fun getLong(key : String, defaultValue : Long) : Long {
        return tray.getLong(key, defaultValue)
    }
}
