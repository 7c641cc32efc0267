/*
 * Runs when a call goes off-hook: it stops the flash through LumosManager. It reports a duration
 * event only under the same enabled, do-not-disturb and battery checks that RingingTask uses to
 * start the flash.
 */
package flashlight.enlight.receiver

import flashlight.enlight.LumosApplication
import flashlight.enlight.analytics.FlashActiveEvent
import flashlight.enlight.control2.LumosManager
import flashlight.enlight.settings.RingFlashSettings

object OffhookTask : Runnable {
    override fun run() {
        LumosManager.getInstance().turnOff(5)

        if (RingFlashSettings.isRingFlashEnabled()) {
            if (!RingFlashSettings.isInDontDisturbTime() && !RingFlashSettings.shouldIgnoreByBattery(LumosApplication.getApplication())) {
                FlashActiveEvent.reportDuration(2)
            }
        }
    }
}
