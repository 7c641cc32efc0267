/*
 * Takes a snapshot of the incoming-call flash settings at construction and turns them into integer
 * codes; buildExtras only copies those fields into a Bundle. When the feature is off, call_switch
 * is 2 and every other field stays 0.
 */
package flashlight.enlight.analytics

import android.os.Bundle
import cmcm.firebase.analytics.AnalyticsEvent
import flashlight.enlight.settings.RingFlashSettings

class FlashAlertEvent : AnalyticsEvent() {

    companion object {
    }

    /*
        事件名：FlashAlertEvent
参数：
call_switch 开关状态（1-打开，2-关闭）
call_time 来电时间情况
call_mode 闪烁模式设置
call_saver 电池管理状态
call_not_disturb 是否勿打扰（1-是，2-否）
call_not_disturb_start 不打扰的起始时间
call_not_disturb_end 不打扰的结束时间
call_not_disturb_dur 不打扰的持续时间
      */
    private var startHour = 0
    private var endHour = 0
    /**
     * Length of the do-not-disturb window in hours, and 0 unless do-not-disturb is on.
     */
    private var durationHours = 0
    private var notDisturb = 0
    private var switchOn = 0
    private var callTime = 0
    private var callMode = 0
    private var batterySaver = 0

    init {
        switchOn = 1
        if (RingFlashSettings.isRingFlashEnabled()) {
            // Ring durations 1, 2 and 4 map to codes 1 to 3, and any other value leaves callTime
            // at 0. Flash frequency below follows the same mapping.
            when (RingFlashSettings.getRingDuration()) {
                1 -> callTime = 1
                2 -> callTime = 2
                4 -> callTime = 3
            }
            when (RingFlashSettings.getFlashFrequency()) {
                1 -> callMode = 1
                2 -> callMode = 2
                4 -> callMode = 3
            }

            // A threshold of 0 is reported as 4, while 1 to 3 keep their own value; any other
            // threshold leaves 0.
            when (RingFlashSettings.getBatteryThreshold()) {
                0 -> batterySaver = 4
                1 -> batterySaver =
                        1
                2 -> batterySaver =
                        2
                3 -> batterySaver = 3
            }
            notDisturb = 2
            if (RingFlashSettings.isDontDisturb()) {
                notDisturb = 1
                startHour = RingFlashSettings.getDontDisturbStart()
                endHour = RingFlashSettings.getDontDisturbEnd()
                // The window wraps past midnight: a start of 22 and an end of 6 give 24 - 22 + 6 =
                // 8, and equal start and end hours give 0.
                durationHours =
                        if (endHour >= startHour) {
                            endHour - startHour
                        } else {
                            24 - startHour + endHour
                        }
            }
        } else {
            switchOn = 2
        }
    }

    override fun getEventName(): String {
        return "FlashAlertEvent"
    }

    override fun buildExtras(): Bundle {
        val extras = Bundle()
        extras.putInt("call_switch", switchOn)
        extras.putInt("call_time", callTime)
        extras.putInt("call_mode", callMode)
        extras.putInt("call_saver", batterySaver)
        extras.putInt("call_not_disturb", notDisturb)
        extras.putInt("call_not_disturb_start", startHour)
        extras.putInt("call_not_disturb_end", endHour)
        extras.putInt("call_not_disturb_dur", durationHours)
        return extras
    }
}
