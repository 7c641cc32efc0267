/*
 * Builds a flash alert report whose contents depend on the action passed in. Action 1 carries only
 * the on/off code. Any other action also reads ring duration, flash mode, battery threshold and
 * the do-not-disturb hours from RingFlashSettings at construction. source is added afterwards
 * through setSource, and buildExtras turns every field into a decimal string.
 */
package flashlight.enlight.analytics

import flashlight.enlight.report.core.ReportBase
import flashlight.enlight.settings.RingFlashSettings

class FlashAlertMapEvent(private var action: Int) : ReportBase() {

    companion object {
    }

    private var onOff: Int = 0
    private var duration: Int = 0
    private var mode: Int = 0
    private var batterySaver: Int = 0
    private var disturb: Int = 0
    private var startHour: Int = 0
    private var endHour: Int = 0
    private var source: Int = 0

    init {
        onOff = if(RingFlashSettings.isRingFlashEnabled()) 1 else 2
        if (action != 1) {
            // Overwrites the value set above; it is set again from isRingFlashEnabled just below.
            onOff = 1
            if (RingFlashSettings.isRingFlashEnabled()) {
                // Uses the same codes as FlashAlertEvent: 1, 2 and 4 become 1 to 3, other values
                // leave 0, and a battery threshold of 0 becomes 4.
                when (RingFlashSettings.getRingDuration()) {
                    1 -> duration = 1
                    2 -> duration = 2
                    4 -> duration = 3
                }
                when (RingFlashSettings.getFlashFrequency()) {
                    1 -> mode = 1
                    2 -> mode = 2
                    4 -> mode = 3
                }

                when (RingFlashSettings.getBatteryThreshold()) {
                    0 -> batterySaver = 4
                    1 -> batterySaver =
                            1
                    2 -> batterySaver =
                            2
                    3 -> batterySaver = 3
                }
                disturb = 2
                // Unlike FlashAlertEvent, no window length is derived, and start and end stay 0
                // while do-not-disturb is off.
                if (RingFlashSettings.isDontDisturb()) {
                    disturb = 1
                    startHour = RingFlashSettings.getDontDisturbStart()
                    endHour = RingFlashSettings.getDontDisturbEnd()
                }
            } else {
                onOff = 2
            }
        }
    }

    /**
     * The source code stays 0 unless it is set here.
     */
    fun setSource(source: Int) {
        this.source = source
    }

    override fun getEventName(): String {
        return "enlight_flash_alert"
    }

    override fun buildExtras(): Map<String, String> {
        val extras = HashMap<String, String>()
        extras.put("action", "" + action)
        extras.put("on_off", "" + onOff)
        extras.put("duration", "" + duration)
        extras.put("mode", "" + mode)
        extras.put("battery", "" + batterySaver)
        extras.put("disturb", "" + disturb)
        extras.put("start", "" + startHour)
        extras.put("end", "" + endHour)
        extras.put("source", "" + source)
        return extras
    }

}
