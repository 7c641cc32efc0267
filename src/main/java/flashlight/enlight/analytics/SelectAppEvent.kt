/*
 * Reports the app picker. Opening it sends action 1 with item 0 and an empty package name, and
 * choosing an app sends action 2 with item 1 and that app's package name. setState overwrites all
 * three fields before each send.
 */
package flashlight.enlight.analytics

import flashlight.enlight.report.core.ReportBase

class SelectAppEvent : ReportBase() {

    companion object {
    }

    private var action: Int = 0
    private var item: Int = 0
    private var appPackageName: String = ""

    private fun setState(action: Int, item: Int, appPackageName: String) {
        this.action = action
        this.item = item
        this.appPackageName = appPackageName

        send()
    }

    fun logOpenPicker() {
        setState(1, 0, "")
    }

    fun logSelectApp(appPkgName: String) {
        setState(2, 1, appPkgName)
    }

    override fun getEventName(): String {
        return "enlight_select_app"
    }

    override fun buildExtras(): Map<String, String> {
        val extras = HashMap<String, String>()
        extras.put("action", "" + action)
        extras.put("item", "" + item)
        extras.put("app_pkg_name", appPackageName)
        return extras
    }

}
