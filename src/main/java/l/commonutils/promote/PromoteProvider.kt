/*
 * Builds a PromoteManager from the newest raw JSON config held by a PromotePref, or returns null
 * when there is none. When that config differs from the cached copy, display and click state is
 * reset and the new config is cached, so a changed promotion starts fresh. Parsing fills a
 * PromoteData in a fixed key order. The first missing or mistyped key stops parsing and leaves the
 * later fields at their defaults, and the partial data is still returned.
 */
package l.commonutils.promote

import android.content.Context
import android.text.TextUtils
import info.commonutils.log.Logger
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class PromoteProvider {
    fun createPromoteManager(context: Context, config: PromotePref, urlFilter: UrlFilter?): PromoteManager? {
        val data = parseConfig(context, config)
        return if (data != null) PromoteManager(data, config, urlFilter) else null
    }


    private fun parseConfig(context: Context, pref: PromotePref): PromoteData? {
        val promoteData = PromoteData()
        val latestRowData = pref.getLatestRowData()
        val currentRowData = pref.getRowData()

        //if no latest data, there is nothing to parse
        if (TextUtils.isEmpty(latestRowData)) {
            return null
        }

        //if the row data not change, use the cached display count and current display click status
        if (latestRowData != currentRowData) {
            //reset all records related with display count and click
            resetState(pref)
            pref.setRowData(latestRowData)
        }

        //parse the json data
        try {
            val json: JSONObject
            json = JSONObject(latestRowData)
            promoteData.version = json.getInt("ver")
            promoteData.url = json.getString("url")
            promoteData.imageUrl = json.getString("imgUrl")
            promoteData.displayCount = json.getInt("display_count")
            promoteData.displayInterval = json.getInt("display_interval")
            promoteData.displayContentStyle = json.getInt("display_content_style")
            promoteData.enableCloseButton = json.getBoolean("enable_close_btn")
            promoteData.enableCancelTouchOutside = json.getBoolean("enable_cancel_touch_outside")
            promoteData.backKeyAction = json.getInt("back_key_action")
            promoteData.title = pickLocalized(json.getJSONObject("title"))
            promoteData.subtitle = pickLocalized(json.getJSONObject("subtitle"))
            promoteData.buttonTitle = pickLocalized(json.getJSONObject("btn"))
        } catch (e: JSONException) {
            // use default value
        }

        Logger.log(TAG, promoteData.toString())

        return promoteData
    }

    private fun pickLocalized(json: JSONObject): String {
        // Both parts are lowercased, so only lowercase keys match; e.g. an en_US locale looks for
        // en, then en-us, then default.
        val language = Locale.getDefault().language.lowercase()
        val country = Locale.getDefault().country.lowercase()

        var text = ""

        try {
            if (json.has(language)) {
                text = json.getString(language)
            } else if (json.has(language + "-" + country)) {
                text = json.getString(language + "-" + country)
            } else {
                text = json.getString("default")
            }
        } catch (e: JSONException) {
            // A missing default key yields an empty string, which still passes PromoteManager's
            // null check on the texts.
            text = ""
        }

        return text
    }


    companion object {
        private const val TAG = "PromoteProvider"

        fun resetState(config: PromotePref) {
            config.setClicked(false)
            config.setDisplayCount(0)
            config.setLastDisplayTime(0)
            // When called from parseConfig, this clearing is overwritten right after by
            // setRowData.
            clearRowData(config)
        }

        private fun clearRowData(config: PromotePref) {
            config.setRowData("")
        }
    }
}
