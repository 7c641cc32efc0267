/*
 * Reports the notification reminder flow from one reusable instance: page opens, notification
 * access results, page actions, closing, and actions that include the current
 * NotificationSettings. Every public method goes through setState, and any field that a method
 * does not concern is reported as 0.
 */
package flashlight.enlight.analytics

import flashlight.enlight.report.core.ReportBase
import flashlight.enlight.settings.NotificationSettings

/**
 * Each log method overwrites all fields and sends immediately via send.
 */
class NotificationReminderEvent : ReportBase() {

    companion object {
    }

    private var action: Int = 0
    private var page: Int = 0
    private var notiAccess: Int = 0
    private var frequency: Int = 0
    private var batterySaver: Int = 0
    private var disturb: Int = 0
    private var startHour: Int = 0
    private var endHour: Int = 0
    private var source: Int = 0

    private fun setState(action: Int, page: Int, notiAccess: Int,
                         frequency: Int, batterySaver: Int,
                         disturb: Int, startHour: Int, endHour: Int, source: Int) {
        this.action = action
        this.page = page
        this.notiAccess = notiAccess
        this.frequency = frequency
        this.batterySaver = batterySaver
        this.disturb = disturb
        this.startHour = startHour
        this.endHour = endHour
        this.source = source
        send()
    }


    fun logPageOpen(page: Int) {
        setState(1,page,0,0,0,0,0,0,0)
    }

    fun logNotiAccess(notiAccess: Int) {
        setState(2,0,notiAccess,0,0,0,0,0,0)
    }

    /**
     * Reads the settings into the fields first, then passes them back through setState. frequency
     * and batterySaver change only on a matching value. On any other value they keep what the
     * previous report on this instance left, which is 0 after the page, access, action or close
     * methods.
     */
    fun logWithSettings(action: Int, source: Int) {
        when (NotificationSettings.getFlashFrequency()) {
            1 -> frequency = 1
            2 -> frequency = 2
            3 -> frequency = 3
        }

        // This mapping is shifted by one, unlike the ring flash events: a threshold of 0 is
        // reported as 1 and 3 as 4.
        when (NotificationSettings.getBatteryThreshold()) {
            0 -> batterySaver = 1
            1 -> batterySaver = 2
            2 -> batterySaver = 3
            3 -> batterySaver = 4
        }

        //disturb(1-开启，2-关闭）
        disturb = 2;
        // When disabled, start and end are reported as 0.
        startHour = 0
        endHour = 0
        if (NotificationSettings.isDontDisturb()) {
            disturb = 1
            startHour = NotificationSettings.getDontDisturbStartTime()
            endHour = NotificationSettings.getDontDisturbEndTime()
        }

        setState(action,0,0,frequency,batterySaver,disturb,startHour,endHour, source)
    }

    /**
     * Page actions are always reported on page 2, with every settings field at 0.
     */
    fun logPageAction(action: Int) {
        setState(action, 2, 0,0,0,0,0,0,0)
    }

    /**
     * Closing always uses action 6.
     */
    fun logClose() {
        setState(6, 0, 0,0,0,0,0,0,0)
    }

    override fun getEventName(): String {
        return "enlight_noti_reminder"
    }

    override fun buildExtras(): Map<String, String> {
        val extras = HashMap<String, String>()
        extras.put("action", "" + action)
        extras.put("page", "" + page)
        extras.put("noti_access", "" + notiAccess)

        extras.put("frequency", "" + frequency)
        extras.put("battery", "" + batterySaver)
        extras.put("disturb", "" + disturb)
        extras.put("start", "" + startHour)
        extras.put("end", "" + endHour)

        extras.put("source", "" + source)
        return extras
    }

}
