/*
 * Opens the system notification-listener settings screen, then after half a second opens a
 * tutorial activity over it. Both launches use no animation and a new-task flag, so they can start
 * from a non-activity context.
 */
package flashlight.enlight.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import flashlight.enlight.launch.tryStartActivity
import flashlight.enlight.permission.ui.PermTutorialActivity

class NotificationAccessSettings {

    companion object {
        val notificationListenerAction = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"

        fun openNotificationSettings(context: Context?) {
            openSettingsActivity(context)
            // Runs whether or not the settings screen started, so the tutorial still appears when
            // tryStartActivity fails.
            openTutorialDelayed(context)
        }

        fun openSettingsActivity(context: Context?): Boolean {
            if (context == null)
                return false
            val intent = Intent(notificationListenerAction)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return context.tryStartActivity(intent)
        }

        fun openTutorialDelayed(context: Context?) {
            if (context == null)
                return
            // Handler() binds to the calling thread's looper, so call this from a thread that has
            // one, such as the main thread.
            Handler().postDelayed(TutorialRunnable(context), 500L)
        }

        private class TutorialRunnable(private val context: Context?) : Runnable {

            override fun run() {
                val intent = Intent(context, PermTutorialActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_NEW_TASK)
                // openTutorialDelayed posts no runnable for a null context.
                context!!.startActivity(intent)
                if (context is Activity) {
                    // 0, 0 suppresses the activity transition animation.
                    context.overridePendingTransition(0, 0)
                }
            }
        }
    }
}
