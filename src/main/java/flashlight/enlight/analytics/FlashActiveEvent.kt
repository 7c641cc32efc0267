/*
 * Reports flash on and off moments for an item. The companion keeps two start stamps shared by all
 * calls: recordStateChange stamps the current time and sends action 1 with duration 0, and
 * reportDuration later sends action 2 with the milliseconds elapsed since the matching stamp.
 */
package flashlight.enlight.analytics

import flashlight.enlight.report.core.ReportBase

class FlashActiveEvent : ReportBase() {

    companion object {
        private var onTimestamp: Long = 0
        private var ringTimestamp: Long = 0
        fun recordStateChange(item: Int) {
            with(FlashActiveEvent()) {
                // Item 2 (the incoming-call flash) has its own stamp; any other item stamps the
                // shared one.
                if (item == 2) {
                    ringTimestamp = System.currentTimeMillis()
                } else {
                    onTimestamp = System.currentTimeMillis()
                }

                action = 1
                this.item = item
                duration = 0
                send()
            }
        }

        /**
         * Needs an earlier recordStateChange in the same stamp group, for example a stamp of 10000
         * and a current time of 13500 give a duration of 3500. Items other than 2 share one stamp,
         * so a later item overwrites an earlier item's start.
         */
        fun reportDuration(item: Int) {
            with(FlashActiveEvent()) {
                val now = System.currentTimeMillis()
                if (item == 2) {
                    duration = now - ringTimestamp
                } else {
                    duration = now - onTimestamp
                }
                action = 2
                this.item = item
                send()
            }
        }
    }

    private var action: Int = 0
    private var item: Int = 0
    private var duration: Long = 0

    override fun getEventName(): String {
        return "enlight_flash_active"
    }

    override fun buildExtras(): Map<String, String> {
        val extras = HashMap<String, String>()
        extras.put("action", "" + action)
        extras.put("item", "" + item)
        extras.put("duration", "" + duration)
        return extras
    }

}
