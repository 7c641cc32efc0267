/*
 * Settings report with an action code and an optional item code; logSettingItem sends action 2 for
 * the chosen item.
 */
package flashlight.enlight.analytics

import flashlight.enlight.report.core.ReportBase

class SettingsEvent(private var action: Int) : ReportBase() {

    companion object {

        fun logSettingItem(settingItem: Int) {
            SettingsEvent(2, settingItem).send()
        }
    }

    /**
     * Property initializers run as part of the primary constructor, so item is 0 first and is then
     * set here.
     */
    constructor(action: Int, item: Int) : this(action) {
        this.action = action
        this.item = item
    }

    private var item: Int = 0

    override fun getEventName(): String {
        return "enlight_settings"
    }

    override fun buildExtras(): Map<String, String> {
        val extras = HashMap<String, String>()
        extras.put("action", "" + action)
        extras.put("item", "" + item)
        return extras
    }

}
