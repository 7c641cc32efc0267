/*
 * Reads the interstitial ad settings from remote config and falls back to a fixed default when a
 * value is missing or unusable. Each getter asks the RemoteConfigManager singleton again on every
 * call, so nothing is cached here.
 */
package flashlight.enlight.ad

import cmcm.firebase.remoteconfig.firebase.RemoteConfigManager

class AdSettings {
    companion object {

        fun isMainInterEnabled() : Boolean {
            return RemoteConfigManager.getInstance().getBoolean("enable_main_inter_ad")
        }

        fun getMainInterUnitId() : String {
            val unitId = RemoteConfigManager.getInstance().getString("main_inter_ad_unitid")
            // A null or empty remote value gives the placeholder unit id, so callers always get a
            // non-null string.
            if (unitId.isNullOrEmpty()) {
                return "YOUR_INTERSTITIAL_AD_UNIT_ID" //Set default unit value
            }
            return unitId
        }

        /**
         * Only a positive remote value is returned; zero, a negative value or a
         * NullPointerException from the lookup all give 10000.
         */
        fun getDisplayDuration() : Long {
            try {
                var duration = RemoteConfigManager.getInstance().getLong("ad_display_duration")
                if (duration > 0L) {
                    return duration
                }
            } catch (ex : NullPointerException) {
                return 10000L
            }
            return 10000L
        }

        /**
         * Follows the same rule as getDisplayDuration, with 6000 as the default.
         */
        fun getDelayLoadDuration() : Long {
            try {
                var duration = RemoteConfigManager.getInstance().getLong("ad_delay_load_duration")
                if (duration > 0L) {
                    return duration
                }
            } catch (ex : NullPointerException) {
                return 6000L
            }
            return 6000L
        }
    }
}
