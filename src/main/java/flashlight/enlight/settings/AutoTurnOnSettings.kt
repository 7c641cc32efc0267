/*
 * Saves and reads the turn-on-at-launch flag through PrefsHelper; it reads false until it has been
 * set.
 */
package flashlight.enlight.settings

class AutoTurnOnSettings {

    companion object AutoTurnOnSettingsAccessor {
        fun setAutoTurnOnWhenLaunch(shouldTurnOnWhenLaunch : Boolean) {
            PrefsHelper.getInstance().putBoolean("prefkey_auto_turn_on_when_launch", shouldTurnOnWhenLaunch)
        }

        fun isAutoTurnOnWhenLaunch() : Boolean {
            return PrefsHelper.getInstance().getBoolean("prefkey_auto_turn_on_when_launch", false)
        }
    }
}
