/*
 * Maps phone-state broadcasts to tasks. Idle posts IdleTask, off-hook posts OffhookTask and
 * ringing posts RingingTask. All three are posted to a Handler, and outgoing-call broadcasts are
 * only logged.
 */
package flashlight.enlight.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.telephony.TelephonyManager
import flashlight.enlight.settings.RingFlashSettings
import info.commonutils.log.Logger

class PhoneStateReceiver : BroadcastReceiver() {

    private val tag = "Lumos.ring"
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the receiver, so
     * the tasks run on that thread.
     */
    private var handler = Handler()

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.info(tag, "[Phone] get Receive")
        if (Intent.ACTION_NEW_OUTGOING_CALL == intent?.action) {
            Logger.info(tag, "[Phone] NEW_OUTGOING_CALL")
        } else {
            // A missing intent, missing extras or an unknown state leaves msg unmatched, and
            // nothing is posted.
            val msg = intent?.extras?.getString(TelephonyManager.EXTRA_STATE)

            if (msg == TelephonyManager.EXTRA_STATE_IDLE) {
                Logger.info(tag, "[Phone] EXTRA_STATE_IDLE")
                handler.post(IdleTask)
            } else if (msg == TelephonyManager.EXTRA_STATE_OFFHOOK) {
                Logger.info(tag, "[Phone] EXTRA_STATE_OFFHOOK")
                handler.post(OffhookTask)
            } else if (msg == TelephonyManager.EXTRA_STATE_RINGING) {
                Logger.info(tag, "[Phone] EXTRA_STATE_RINGING, func = ${RingFlashSettings.isRingFlashEnabled()}")
                handler.post(RingingTask)
            }
        }

    }
}
