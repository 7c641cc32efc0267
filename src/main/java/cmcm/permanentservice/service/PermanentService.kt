/*
 * A started service whose companion holds a ServiceTask and a ServiceCallback registered for the
 * whole process. Each onStartCommand runs the daily callback check, then makes sure this instance
 * has created an AlarmScheduler, and finally takes its return value from the task, or returns
 * START_STICKY when no task is registered. A new registration replaces the earlier one and applies
 * to later commands.
 */
package cmcm.permanentservice.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import cmcm.permanentservice.a.DailyPrefs
import cmcm.permanentservice.alarm.AlarmScheduler
import cmcm.permanentservice.b.ServiceCallback
import cmcm.permanentservice.b.ServiceTask
import cmcm.permanentservice.c.BackgroundExecutor

class PermanentService : Service() {


    companion object {

        /**
         * Companion state is shared by every service instance in the process.
         */
        private var serviceTask: ServiceTask? = null

        private var callback: ServiceCallback? = null

        fun startService(context: Context) {
            val intent = android.content.Intent(context, PermanentService::class.java)
            context.startService(intent)
        }

        fun registerCallback(callback: ServiceCallback) {
            this.callback = callback
        }

        fun registerServiceTask(task: ServiceTask) {
            this.serviceTask = task
        }
    }

    private var alarmScheduler: AlarmScheduler? = null

    /**
     * Per instance, so a recreated service builds a new AlarmScheduler. That scheduler
     * re-registers the same alarm, starting one minute from then.
     */
    private var alarmScheduled = false

    override fun onBind(intent: Intent): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        runDailyCallback()
        // The alarm is scheduled once per service instance; every command goes to the task.
        scheduleAlarm()
        // The task's return value decides how the system restarts the service.
        if (serviceTask != null) return (serviceTask as ServiceTask).handleCommand(intent, flags, startId)
        return Service.START_STICKY
    }

    /**
     * The registered callback runs at most once a calendar day, on the service's worker thread.
     */
    private fun runDailyCallback() {
        val task = callback ?: return
        // The day is marked before the work is posted, so another command on the same day skips
        // the callback even if the first run has not started yet or fails.
        if (DailyPrefs.hasRunToday(this)) return
        DailyPrefs.markRunToday(this)
        BackgroundExecutor.instance?.post(Runnable { task.execute() })
    }

    private fun scheduleAlarm() {
        if (!alarmScheduled) {
            alarmScheduler = AlarmScheduler(this)
            alarmScheduled = true
        }
    }
}
