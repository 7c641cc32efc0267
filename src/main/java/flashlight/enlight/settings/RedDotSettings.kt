/*
 * Keeps one on/off preference for the red-dot flash alert in PrefsHelper, read as on while it has
 * never been set.
 */
package flashlight.enlight.settings

class RedDotSettings {

    companion object  {

        fun setRedDotFlashAlert(enabled: Boolean) {
            PrefsHelper.getInstance().putBoolean("prefkey_reddot_flash_alert", enabled)
        }

        fun isRedDotFlashAlert(): Boolean {
            return PrefsHelper.getInstance().getBoolean("prefkey_reddot_flash_alert", true)
        }

    }
}
