/*
 * Checks, under Robolectric, the always-running PermanentService and its daily work. Before each
 * test, process-wide singletons are reset by reflection, and the process name that ProcessChecker
 * caches is set so the application believes it runs in a given process. The tests then drive
 * PermanentService through create and start commands. Work the service hands to BackgroundExecutor
 * is waited for by drainWorker, which idles the main looper and then queues a latch on the
 * executor. Results are read from the shadow AlarmManager's scheduled alarms and from
 * FirebaseAnalytics log lines, whose first word is taken as the event name. The @After step puts
 * the JVM's own process name back.
 */
package cmcm.permanentservice.service

import android.app.AlarmManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Looper
import cmcm.firebase.remoteconfig.firebase.RemoteConfigManager
import cmcm.permanentservice.a.DailyPrefs
import cmcm.permanentservice.b.ServiceTask
import cmcm.permanentservice.c.BackgroundExecutor
import flashlight.enlight.LumosApplication
import flashlight.enlight.notification.NotificationDefaults
import flashlight.enlight.settings.PrefsHelper
import info.commonutils.lazy.SingletonHolder
import l.commonutils.process.ProcessChecker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.Calendar
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * What runs without a screen: the application starts in the main process and then in the
 * service's process (Robolectric's process is the JVM's, so each start sets the name the device
 * would give), the service schedules the alarm, the alarm's broadcast reaches DailyReceiver.
 */
@RunWith(RobolectricTestRunner::class)
class PermanentServiceTest {

    /**
     * Robolectric builds the application from the manifest; this cast fails when constructing the
     * test class unless that application is a LumosApplication.
     */
    private val app = RuntimeEnvironment.getApplication() as LumosApplication
    /**
     * Shadow of the system AlarmManager; the tests count its scheduledAlarms and fire their
     * PendingIntents.
     */
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Before
    fun freshProcess() {
        // Singletons live once per process; each test is a fresh install.
        for ((holder, name) in listOf(DailyPrefs::class.java to "trayPreferences",
                RemoteConfigManager::class.java to "instance")) {
            // Static fields take a null receiver, so this nulls the instances that earlier tests
            // built around their own application.
            holder.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // PrefsHelper used as a value is its companion object, which must be a SingletonHolder for
        // these field sets to work; its cached value is dropped and creator is put back as a
        // lambda that builds PrefsHelper from a Context.
        SingletonHolder::class.java.getDeclaredField("value").apply { isAccessible = true }.set(PrefsHelper, null)
        SingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }
                .set(PrefsHelper, { c: Context -> PrefsHelper(c) })
    }

    /** The application as the system creates it in the named process (null: the JVM's). */
    private fun startApplicationIn(process: String?) {
        // The cached name decides which process the code under test thinks it is in; null leaves
        // it to the JVM's own name.
        ProcessChecker::class.java.getDeclaredField("cachedProcessName").apply { isAccessible = true }
                .set(null, process)
        // Robolectric already created the application once, before any name was set, so onCreate
        // is run again by hand for the named process.
        if (process != null) app.onCreate()
    }

    @After
    fun backToTheJvmProcess() = startApplicationIn(null)

    private fun drainWorker() {
        // The main looper is idled first so that main-thread steps post their work; the latch
        // runnable is then posted behind that work.
        val done = CountDownLatch(1)
        shadowOf(Looper.getMainLooper()).idle()
        BackgroundExecutor.instance!!.post(Runnable { done.countDown() })
        // The wait gives up after 10 seconds and its result is ignored, so a stuck worker shows up
        // as a failed assertion rather than a hang.
        done.await(10, TimeUnit.SECONDS)
    }

    /**
     * Counts log entries of the FirebaseAnalytics tag whose first space-separated word equals
     * event; a message beginning "daily_active_user_x" would not count for daily_active_user.
     */
    private fun sent(event: String) =
            ShadowLog.getLogsForTag("FirebaseAnalytics").count { it.msg.split(' ')[0] == event }

    @Test
    fun serviceSchedulesTheAlarmRunsTheDailyCallbackAndTheAlarmReportsOnceADay() {
        // Main process: the application is expected to start PermanentService, and the intent it
        // sent is reused below to build the service.
        startApplicationIn(app.packageName)
        val start = shadowOf(app).nextStartedService
        assertEquals(PermanentService::class.java.name, start.component!!.className)
        // No config file exists yet, so the built-in list applies.
        assertEquals("no remote config: the built-in list",
                "com.whatsapp,com.facebook.katana,jp.naver.line.android,com.instagram.android,com.tencent.mm",
                NotificationDefaults.getPreselectList())

        // The file is written before the service-process start; the later preselect assertion
        // expects its two packages.
        File(app.filesDir, RemoteConfigManager.FILE_NAME)
                .writeText("notification_preselect_list=com.example.chat,com.example.mail\n")
        startApplicationIn(app.packageName + ":PermanentService")
        val controller = Robolectric.buildService(PermanentService::class.java, start).create()
        // Flags 0, start id 1.
        controller.startCommand(0, 1)
        drainWorker()
        assertEquals("daily callback", 1, sent("daily_active_user"))
        assertEquals("com.example.chat,com.example.mail", NotificationDefaults.getPreselectList())

        // single() fails unless exactly one alarm is scheduled.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC, alarm.type)
        // Every 8 hours: 8 × 3600 × 1000 = 28,800,000 ms.
        assertEquals(8 * 3600 * 1000L, alarm.interval)

        // Second start, with start id 2 and a copy of the intent; the day has not changed, so the
        // daily count must stay at 1.
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(Intent(start), 0, 2))
        drainWorker()
        assertEquals("once a day", 1, sent("daily_active_user"))
        assertEquals("the alarm is scheduled by the first start only", 1, alarms.scheduledAlarms.size)

        // Fires the alarm's PendingIntent twice on the same day; only one FlashAlertEvent is
        // allowed.
        repeat(2) {
            alarm.operation!!.send()
            drainWorker()
        }
        assertEquals("one report a day", 1, sent("FlashAlertEvent"))
    }

    @Test
    fun everyStartCommandGoesToTheServiceTask() {
        val starts = ArrayList<Int>()
        // The task is registered before the service is created; each onStartCommand is expected to
        // go to it, with its return value passed back.
        PermanentService.registerServiceTask(object : ServiceTask {
            override fun handleCommand(intent: Intent?, flags: Int, startId: Int): Int {
                starts.add(startId)
                return Service.START_NOT_STICKY
            }
        })
        val service = Robolectric.buildService(PermanentService::class.java).create().get()
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1))
        service.onStartCommand(null, 0, 2)
        assertEquals(listOf(1, 2), starts)
        // One alarm after two starts, here without any process name set.
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test
    fun theDailyCallbackRunsAgainOnTheNextDay() {
        startApplicationIn(app.packageName + ":PermanentService")
        // Stores yesterday in DailyPrefs' own day format, so the stored day differs from today and
        // the callback is due again.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }.time
        DailyPrefs.setStringPref(app, DailyPrefs.oneTimeExecutedDayKey, DailyPrefs.dayFormat.format(yesterday))
        Robolectric.buildService(PermanentService::class.java).create().startCommand(0, 1)
        drainWorker()
        assertEquals(1, sent("daily_active_user"))
    }

    @Test
    fun theAlarmReportsAgainOnceADayHasPassed() {
        // Last report one day plus one minute before now, just past the daily interval.
        PrefsHelper.getInstance().putLong("update_daily_data", System.currentTimeMillis() - AlarmManager.INTERVAL_DAY - 60_000)
        // setPackage makes the broadcast explicit, so it reaches this app's receiver directly.
        app.sendBroadcast(Intent("action.flashlight.lumos.regular.alarm").setPackage(app.packageName))
        drainWorker()
        assertEquals(1, sent("FlashAlertEvent"))
    }
}
