/*
 * Lets a registered handler decide each start command's result.
 */
package cmcm.permanentservice.b

import android.content.Intent

interface ServiceTask {

    fun handleCommand(intent: Intent?, flags: Int, startId: Int): Int
}
