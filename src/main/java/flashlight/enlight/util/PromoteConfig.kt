/*
 * Connects the shared promote library to this app. syncConfig builds a preference store backed by
 * PrefsHelper, a filter that follows the app's flash switches and a report listener, passes them
 * to PromoteProvider, and shows the manager it returns, if any. The raw config text comes from the
 * Firebase remote config key promote_config. Start and stop events are sent as MainPageReport
 * records that carry the data version.
 */
package flashlight.enlight.util

import android.content.Context
import cmcm.firebase.remoteconfig.firebase.FirebaseCloudConfig
import com.event.listener.Listener
import flashlight.enlight.analytics.MainPageReport
import flashlight.enlight.settings.NotificationSettings
import flashlight.enlight.settings.PrefsHelper
import flashlight.enlight.settings.RingFlashSettings
import l.commonutils.promote.KeyValueStore
import l.commonutils.promote.PromoteData
import l.commonutils.promote.PromotePref
import l.commonutils.promote.PromoteProvider
import l.commonutils.promote.UrlFilter

class PromoteConfig {

    companion object {
        private val configName: String = "promote_config"

        /**
         * Nothing is shown when createPromoteManager returns null.
         */
        fun syncConfig(context: Context) {
            val pref = PromoteConfigProvider(context)
            val checker = PromoteFlagChecker()
            val manager = PromoteProvider().createPromoteManager(context, pref, checker)
            if (manager != null) {
                manager.show(context, PromoteReportCallback())
            }
        }

        /**
         * Reads the settings on each call, so the map reflects the switches at that moment.
         */
        fun getDefaultSwitches(): Map<String, Boolean> {
            return mapOf(
                    Pair("incomingcall", RingFlashSettings.isRingFlashEnabled()),
                    Pair("notificationalert", NotificationSettings.isNotificationFlashEnabled())
            )
        }

        private class PromoteConfigProvider(private val context: Context) : PromotePref() {
            /**
             * Builds a new adapter on each access, and every call goes through
             * PrefsHelper.get(context).
             */
            override val store: KeyValueStore get() {
                return object : KeyValueStore {
                    override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
                            PrefsHelper.get(context).getBoolean(key, defaultValue)

                    override fun getInt(key: String, defaultValue: Int): Int =
                            PrefsHelper.get(context).getInt(key, defaultValue)

                    override fun getLong(key: String, defaultValue: Long): Long =
                            PrefsHelper.get(context).getLong(key, defaultValue)

                    /**
                     * A stored null falls back to defaultValue, so the result is never null.
                     */
                    override fun getString(key: String, defaultValue: String): String =
                            PrefsHelper.get(context).getString(key, defaultValue) ?: defaultValue

                    override fun putBoolean(key: String, value: Boolean) =
                            PrefsHelper.get(context).putBoolean(key, value)

                    override fun putInt(key: String, value: Int) =
                            PrefsHelper.get(context).putInt(key, value)

                    override fun putLong(key: String, value: Long) =
                            PrefsHelper.get(context).putLong(key, value)

                    override fun putString(key: String, value: String) =
                            PrefsHelper.get(context).putString(key, value)
                }
            }

            /**
             * Reads the remote config value named by configName.
             */
            override fun getLatestRowData(): String =
                    FirebaseCloudConfig.getInstance().getString(configName)
        }

        private class PromoteFlagChecker : UrlFilter {
            /**
             * For incomingcall or notificationalert the answer is the switch state, so
             * accepts("incomingcall", url) is false while ring flash is off; url is ignored.
             */
            override fun accepts(featureName: String, url: String?): Boolean {
                return try {
                    getDefaultSwitches().getValue(featureName)
                } catch (e: Exception) {
                    // Unknown features are accepted.
                    true
                }
            }
        }

        private class PromoteReportCallback : Listener {
            /**
             * Start and stop reports differ only in their first argument, 1 or 2; both carry the
             * data version converted to Short.
             */
            override fun onStart(data: PromoteData) {
                val ver = data.version
                MainPageReport(1, 6, 0, ver.toShort()).send()
            }

            override fun onStop(data: PromoteData) {
                val ver = data.version
                MainPageReport(2, 6, 0, ver.toShort()).send()
            }
        }
    }
}
