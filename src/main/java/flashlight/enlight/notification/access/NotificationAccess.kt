/*
 * Reports whether notification listeners exist on this platform and whether this app is among the
 * enabled ones.
 */
package flashlight.enlight.notification.access

import android.content.Context
import android.os.Build
import android.provider.Settings
import flashlight.enlight.LumosApplication

class NotificationAccess {

    companion object {
        private val enabledListenersKey = "enabled_notification_listeners"

        fun isSupported(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
        }

        fun isListenerEnabled(context: Context): Boolean {
            val enabledListeners = Settings.Secure.getString(LumosApplication.getApplication().contentResolver,
                    enabledListenersKey)
            // A missing setting counts as not enabled; otherwise any occurrence of the package
            // name in the stored string counts as enabled.
            return enabledListeners != null && enabledListeners.contains(context.packageName)
        }
    }
}
