/*
 * Starts the given intent from the application object. A null intent starts nothing.
 */
package flashlight.enlight.permission.watch.action

import android.content.Intent
import flashlight.enlight.LumosApplication
import flashlight.enlight.permission.callback.IntentCallback

class IntentLauncher : IntentCallback {

    override fun deliverResult(intent: Intent?) {
        intent?.let { LumosApplication.getApplication().startActivity(intent) }
    }
}
