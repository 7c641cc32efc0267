/*
 * Constructing an AlarmScheduler registers a repeating RTC alarm. The alarm broadcasts alarmAction
 * to this app's own package, first about one minute later and then every intervalMillis.
 */
package cmcm.permanentservice.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

class AlarmScheduler(private val context: Context) {


    companion object {

        var alarmAction = "action.flashlight.lumos.regular.alarm"

        /*
        Time interval for alarm
         */
        var intervalMillis = (8 * 3600 * 1000).toLong()
    }


    private val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager


    init {
        val intent = Intent()
        intent.action = alarmAction
        intent.setPackage(context.packageName) // Android 8+ drops implicit broadcasts to manifest receivers
        // RTC does not wake the device. Request code 0 gives an equal PendingIntent on each
        // construction, so AlarmManager replaces the earlier alarm instead of adding one.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 1 * 60 * 1000, intervalMillis, PendingIntent.getBroadcast(context, 0, intent, 0))
    }
}
