/*
 * Flashes the torch when a notification arrives from a package on the alert list. The checks run
 * in order: feature enabled, no module already running in LumosManager, then alert list
 * membership, do-not-disturb and the battery check. Any failed check returns without flashing, and
 * each flash is recorded for analytics.
 */
package flashlight.enlight.notification

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import flashlight.enlight.LumosApplication
import flashlight.enlight.analytics.FlashActiveEvent
import flashlight.enlight.control2.LumosManager
import flashlight.enlight.settings.NotificationSettings
import info.commonutils.log.Logger

@SuppressLint("OverrideAbstract")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class NotificationMonitorService : NotificationListenerService() {

    private val tag = "NotificationMonitor"

    override fun onNotificationPosted(notification: StatusBarNotification?) {
        // A null notification throws here, before any check runs.
        Logger.log(tag, "[Noti] get Notification, pkg = ${notification!!.packageName}")

        if (!NotificationSettings.isNotificationFlashEnabled()) {
            Logger.log(tag, "[Noti] function not enable")
            return
        }

        // A module count above zero means a pattern is already playing, so this notification is
        // ignored.
        if (LumosManager.getInstance().getModuleCount() > 0) {
            Logger.log(tag, "[Noti] lumos playing, ignore")
            return
        }
        val alertList = NotificationSettings.alertListCopy

        // Fires only for packages in the alert list, outside do-not-disturb hours and when the
        // battery check does not skip it.
        if (alertList.contains(notification.packageName) && !NotificationSettings.isDontDisturbActive() &&
                !NotificationSettings.shouldIgnoreByBattery(LumosApplication.getApplication())) {
            LumosManager.getInstance().turnOn(6)
            // act : 4 for Notification Alert
            FlashActiveEvent.recordStateChange(4)
        }
    }

    override fun onNotificationRemoved(notification: StatusBarNotification?) {

    }
}
