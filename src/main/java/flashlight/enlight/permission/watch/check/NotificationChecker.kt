/*
 * Counts as granted only when notification access is supported and the app's listener is enabled.
 * The support check runs first, so the listener lookup is skipped when it is unsupported.
 */
package flashlight.enlight.permission.watch.check

import flashlight.enlight.LumosApplication
import flashlight.enlight.notification.access.NotificationAccess
import flashlight.enlight.permission.callback.PermissionChecker

class NotificationChecker : PermissionChecker() {

    override fun isGranted(): Boolean {
            return NotificationAccess.isSupported() &&
                    NotificationAccess.isListenerEnabled(LumosApplication.getApplication())
        }
}
