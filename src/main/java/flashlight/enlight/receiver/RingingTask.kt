package flashlight.enlight.receiver

import flashlight.enlight.LumosApplication
import flashlight.enlight.analytics.FlashActiveEvent
import flashlight.enlight.control2.LumosManager
import flashlight.enlight.settings.RingFlashSettings

object RingingTask : Runnable {
    override fun run() {
        // The flash is only started when ring flash is enabled, the hour is outside the
        // do-not-disturb window and the battery is not under the power-control threshold.
        if (RingFlashSettings.isRingFlashEnabled()) {
            if (!RingFlashSettings.isInDontDisturbTime() && !RingFlashSettings.shouldIgnoreByBattery(LumosApplication.getApplication())) {
                LumosManager.getInstance().turnOn(5)
                FlashActiveEvent.recordStateChange(2)
            }
        }
    }
}
