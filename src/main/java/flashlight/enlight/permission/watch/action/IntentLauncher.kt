package flashlight.enlight.permission.watch.action

import android.content.Intent
import flashlight.enlight.LumosApplication
import flashlight.enlight.permission.callback.IntentCallback

class IntentLauncher : IntentCallback {

    /**
     * A null intent is ignored and nothing is launched.
     */
    override fun deliverResult(intent: Intent?) {
        // reset() 就是 getInstance()
        intent?.let { LumosApplication.reset().startActivity(intent) }
    }
}
