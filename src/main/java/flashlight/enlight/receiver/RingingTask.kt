package flashlight.enlight.receiver

import flashlight.enlight.LumosApplication
import flashlight.enlight.analytics.FlashActiveEvent
import flashlight.enlight.control2.LumosManager
import flashlight.enlight.settings.RingFlashSettings

object RingingTask : Runnable {
    override fun run() {
        // The flash is only started when ring flash is enabled, no call is active and isLocked
        // reports false.
        if (RingFlashSettings.isRingEnabled()) {
            if (!RingFlashSettings.isInCall() && !RingFlashSettings.isLocked(LumosApplication.getApplication())) {
                LumosManager.getInstance().turnOn(5)
                FlashActiveEvent.setAction(2)
            }
        }
    }
}
