/*
 * Sends a FlashAlertEvent report at most once per day whenever this broadcast arrives. The time of
 * the last send is kept in preferences under lastReportKey, and the check and send run on
 * BackgroundExecutor, not in onReceive.
 */
package flashlight.enlight.receiver

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cmcm.permanentservice.c.BackgroundExecutor
import flashlight.enlight.analytics.FlashAlertEvent
import flashlight.enlight.settings.PrefsHelper
import info.commonutils.log.Logger

class DailyReceiver : BroadcastReceiver() {

    val logTag = "Lumos.daily"
    val lastReportKey = "update_daily_data"

    override fun onReceive(context: Context, intent: Intent?) {

        Logger.info(logTag, "[DailyReport] get Receive")

        BackgroundExecutor.instance?.post(Runnable {
            Logger.info(logTag, "[DailyReport] get Check")

            val lastReport = PrefsHelper.getInstance().getLong(lastReportKey, 0)

            // With no stored time the default 0 makes the gap huge, so the first broadcast always
            // reports.
            if (System.currentTimeMillis() - lastReport > AlarmManager.INTERVAL_DAY) {
                Logger.info(logTag, "[DailyReport] send report")
                FlashAlertEvent().send()

                // Stamped after sending; frequent broadcasts within a day do nothing.
                PrefsHelper.getInstance().putLong(lastReportKey, System.currentTimeMillis())
            }
        })
    }
}
