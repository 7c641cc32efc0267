/*
 * Drives the notification flash settings screen through several cases: switching it on with and
 * without notification listener access, the dialogs and screens its rows open, the scan that picks
 * apps to alert for, and the tutorial screen that closes itself. setUp writes a fixed baseline of
 * settings before each test. Access, idling and installed apps are set through the shared helpers
 * grantNotificationAccess, idle and installLauncherApp. Each check reads back a started intent
 * from the shadow activity or application, or the latest dialog, right after the tap that should
 * cause it.
 */
package flashlight.enlight.setting

import android.content.Intent
import android.os.AsyncTask
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import flashlight.enlight.R
import flashlight.enlight.notification.grantNotificationAccess
import flashlight.enlight.notification.idle
import flashlight.enlight.notification.installLauncherApp
import flashlight.enlight.permission.ui.PermTutorialActivity
import flashlight.enlight.settings.NotificationSettings
import flashlight.enlight.settings.PrefsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.FutureTask

/** A tall screen, so that every row of the list is laid out. */
@Config(qualifiers = "w360dp-h800dp")
@RunWith(RobolectricTestRunner::class)
class NotificationAlertSettingActivityTest {

    /**
     * This is the intent action the screen starts so the user can grant listener access.
     */
    private val listenerSettings = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"

    @Before
    fun setUp() {
        // The power dialog test relies on threshold 2 here, which shows up as that dialog's
        // selected index.
        NotificationSettings.setNotificationFlashEnabled(false)
        NotificationSettings.setGotoPermission(false)
        NotificationSettings.setFlashFrequency(1)
        NotificationSettings.setBatteryThreshold(2)
        NotificationSettings.setDontDisturb(false)
    }

    /**
     * Builds the activity through setup, then idles, so work posted during creation has run before
     * the caller looks.
     */
    private fun open(intent: Intent? = null) =
        Robolectric.buildActivity(NotificationAlertSettingActivity::class.java, intent).setup().get().also { idle() }

    private fun toggle(activity: NotificationAlertSettingActivity) =
        activity.findViewById<ToggleButton>(R.id.notificationToggleButton)

    /**
     * Finds a row by its title text among the rows the list has laid out, which is why the class
     * asks for a tall screen. first throws if no laid-out row has that title.
     */
    private fun row(activity: NotificationAlertSettingActivity, title: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.settingList)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.titleView).text.toString() == activity.getString(title) }
    }

    /**
     * The mask counts as shown only when it is VISIBLE.
     */
    private fun maskShown(activity: NotificationAlertSettingActivity) =
        activity.findViewById<View>(R.id.mask_bottom).visibility == View.VISIBLE

    @Test
    fun turningOnWithoutAccessOpensTheListenerSettingsAndTheTutorialAndComesBackOnGrant() {
        grantNotificationAccess(false)
        // The pref is false before opening, the state in which the tutorial below is started.
        PrefsHelper.getInstance().putBoolean("pref_key_notification_show_manager_tutorial", false)
        val activity = open()
        activity.findViewById<View>(R.id.midToggleLayout).performClick()
        // Without access, the first tap goes to the listener settings and leaves the toggle off.
        assertEquals(listenerSettings, shadowOf(activity).nextStartedActivity.action)
        assertFalse(toggle(activity).isChecked)
        // idle(500) runs whatever the tap posted before the tutorial intent is looked for.
        idle(500)
        assertEquals(PermTutorialActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The watcher polls the access setting and starts this screen again once it is granted.
        grantNotificationAccess(true)
        // The return is read from the application rather than the activity. The watcher works in
        // real time, so the loop sleeps and checks every 50 ms for up to 5 s instead of idling the
        // looper.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val deadline = System.currentTimeMillis() + 5000
        var back: Intent? = null
        while (back == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            back = app.nextStartedActivity
        }
        assertEquals(NotificationAlertSettingActivity::class.java.name, back!!.component!!.className)
        // The from extra carries sourceReturn(). Opening with this intent is what turns the
        // reminder on below.
        assertEquals(NotificationAlertSettingActivity.sourceReturn(), back.getIntExtra("from", 0))

        // Reopened with the return intent, the screen stores the reminder as on and checks its
        // toggle. The mask is shown by 200 ms and gone by 200 + 6500 = 6700 ms.
        val returned = open(back)
        assertTrue(NotificationSettings.isNotificationFlashEnabled())
        assertTrue(toggle(returned).isChecked)
        idle(200)
        assertTrue(maskShown(returned))
        idle(6500)
        assertFalse(maskShown(returned))
        // The mask tutorial is shown only once.
        assertFalse(maskShown(open(back).also { idle(200) }))

        // With access granted, a tap flips the reminder.
        returned.findViewById<View>(R.id.midToggleLayout).performClick()
        // Both the stored setting and the toggle follow the tap.
        assertFalse(NotificationSettings.isNotificationFlashEnabled())
        assertFalse(toggle(returned).isChecked)
    }

    @Test
    fun revokedAccessTurnsTheReminderOffAndOffersToGrantIt() {
        // The reminder is stored as on while access is missing, so opening the screen must correct
        // the stored value and not just the toggle.
        NotificationSettings.setNotificationFlashEnabled(true)
        grantNotificationAccess(false)
        val activity = open()
        assertFalse(NotificationSettings.isNotificationFlashEnabled())
        assertFalse(toggle(activity).isChecked)
        // The latest dialog is the access error. Its positive button leads to the same listener
        // settings.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.noti_reminder_access_error), dialog.titleView.text.toString())
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals(listenerSettings, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun rowsPickTheFrequencyAndPowerModeAndOpenThePickerAndDoNotDisturb() {
        grantNotificationAccess(true)
        NotificationSettings.setNotificationFlashEnabled(true)
        val activity = open()

        // Each row opens a single-choice MaterialDialog. Setting selectedIndex and pressing the
        // positive button picks an item without tapping its row.
        row(activity, R.string.noti_reminder_flash_frequency).performClick()
        val frequency = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(listOf("3 flashes", "5 flashes", "10 flashes"), frequency.items!!.map { it.toString() })
        frequency.selectedIndex = 2
        frequency.getActionButton(DialogAction.POSITIVE).performClick()
        // idle lets the list rebind the row before its text is read. The choice is checked through
        // both the duration it yields and that text.
        idle()
        assertEquals(8000L, NotificationSettings.getFlashDurationMillis())
        assertEquals("10 flashes", row(activity, R.string.noti_reminder_flash_frequency).findViewById<TextView>(R.id.state).text.toString())

        row(activity, R.string.fl_coming_call_notify_power_control).performClick()
        val power = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(listOf("Off", "10%", "20%", "30%"), power.items!!.map { it.toString() })
        // Index 2 is preselected because setUp stored threshold 2. Picking index 0, "Off", stores
        // 0.
        assertEquals(2, power.selectedIndex)
        power.selectedIndex = 0
        power.getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals(0, NotificationSettings.getBatteryThreshold())

        row(activity, R.string.noti_reminder_app_management).performClick()
        assertEquals(AppNotificationManagementActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        row(activity, R.string.fl_coming_call_notify_do_not_disturb).performClick()
        // Quiet hours are opened for a result, so the intent comes from the for-result queue. Its
        // from extra is modeTimeRange, the mode that shows the notification hours.
        val dnd = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(DontDisturbActivity::class.java.name, dnd.component!!.className)
        assertEquals(DontDisturbActivity.modeTimeRange, dnd.getIntExtra("from", 0))

        // While the reminder is off the rows do nothing.
        shadowOf(activity).clearNextStartedActivities()
        // With access granted, this tap turns the reminder off.
        activity.findViewById<View>(R.id.midToggleLayout).performClick()
        row(activity, R.string.noti_reminder_app_management).performClick()
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun preselectScanRunsOnlyUntilTheReminderWasFirstEnabled() {
        grantNotificationAccess(true)
        // Installs an app with a launcher entry, whose package the scan is expected to pick.
        installLauncherApp("com.whatsapp", "WhatsApp")
        fun openAndScan() {
            open()
            // The scan is an AsyncTask: anything queued after it on the serial executor runs after it.
            FutureTask<Unit> {}.also { AsyncTask.SERIAL_EXECUTOR.execute(it) }.get()
        }
        // With the reminder already on, the scan must leave the existing alert list as it is.
        NotificationSettings.setNotificationFlashEnabled(true)
        NotificationSettings.setAlertList(hashSetOf("org.example.mail"))
        openAndScan()
        assertEquals(setOf("org.example.mail"), NotificationSettings.alertListCopy)

        // A store where the reminder was never on: the scan selects the installed apps of the list.
        NotificationSettings.setNotificationFlashEnabled(false)
        // With both the current flag and this pref false, the scan runs and replaces the previous
        // list.
        PrefsHelper.getInstance().putBoolean("pref_key_notification_flash_enable_before", false)
        openAndScan()
        assertEquals(setOf("com.whatsapp"), NotificationSettings.alertListCopy)
    }

    @Test
    fun tutorialClosesItselfAfterSixSecondsOrOnATap() {
        // Built without an intent. idle(5900) stays under 6 s, and 200 ms more crosses it.
        val waiting = Robolectric.buildActivity(PermTutorialActivity::class.java).setup().get()
        idle(5900)
        assertFalse(waiting.isFinishing)
        idle(200)
        assertTrue(waiting.isFinishing)

        val tapped = Robolectric.buildActivity(PermTutorialActivity::class.java).setup().get()
        // A tap on the background finishes the screen at once, with no idling.
        tapped.findViewById<View>(R.id.empty_bg).performClick()
        assertTrue(tapped.isFinishing)
    }
}
