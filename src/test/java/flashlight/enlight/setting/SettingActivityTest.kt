/*
 * Drives the settings screen under Robolectric and checks each row's text and state, what tapping
 * each row starts, the rating dialog and its star drawing, the Play Store hint and the report
 * events. `open()` builds and resumes the activity, then drains the main looper; `row()` looks up
 * a laid-out list child by its title. `rate`, `openRateDialog` and `tap` work the rating dialog
 * through a synthetic touch on its star view. The settings stores outlive a single test, so every
 * test starts from reset flags and ends by idling long enough for any shown hint to time out.
 * `installPlayStore` controls which store version the package manager reports, and that version
 * picks between the hint and a plain toast.
 */
package flashlight.enlight.setting

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ToggleButton
import app.commonutils.rate.RateDialog
import app.commonutils.rate.RateView
import flashlight.enlight.R
import flashlight.enlight.report.core.ReportBase
import flashlight.enlight.report.core.ReportSink
import flashlight.enlight.setting.model.SettingItem
import flashlight.enlight.settings.AutoTurnOnSettings
import flashlight.enlight.settings.NotificationSettings
import flashlight.enlight.settings.RingFlashSettings
import flashlight.enlight.ui.AboutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue

/** A phone-sized screen, tall enough for every row to be laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class SettingActivityTest {

    /**
     * Read through a getter on each use, so it always returns the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Tests expect every row to start as "Off" and the auto turn-on toggle unchecked. An earlier
     * test may have left any of these flags set, for example by clicking the auto turn-on row.
     */
    @Before
    fun resetSettings() {
        RingFlashSettings.setRingFlashEnabled(false)
        NotificationSettings.setNotificationFlashEnabled(false)
        AutoTurnOnSettings.setAutoTurnOnWhenLaunch(false)
    }

    /** Lets a shown hint time out, so that the process-wide toast queue is empty for the next test. */
    @After
    fun flushToasts() {
        idle(10)
    }

    /**
     * Advances the paused main looper's clock by the given seconds and runs every task that falls
     * due. The default of 0 runs only the tasks that are already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * `setup()` takes the activity through create, start and resume. The `idle()` afterwards runs
     * whatever the screen posted while starting, before any caller inspects it.
     */
    private fun open(): Activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get().also { idle() }

    /** The list row whose title is the given string, laid out on screen. */
    private fun row(activity: Activity, title: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.settingList)
        val text = activity.getString(title)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.titleView).text.toString() == text }
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Registers a fake package under the Play Store package name with the given `versionName`. The
     * version-dependent test installs twice and expects the second version to be the one seen.
     */
    private fun installPlayStore(version: String) {
        val info = PackageInfo()
        info.packageName = "com.android.vending"
        info.versionName = version
        // Without an `ApplicationInfo` that carries the same package name and is marked enabled,
        // the installed package has no application details.
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo!!.packageName = info.packageName
        info.applicationInfo!!.enabled = true
        shadowOf(app.packageManager).installPackage(info)
    }

    /** Opens the rating dialog from its row, taps the star at [fraction] of the stars' width and presses the button. */
    private fun rate(activity: Activity, fraction: Float): String {
        val dialog = openRateDialog(activity)
        val stars = dialog.findViewById<RateView>(R.id.rate_view)
        // For five equal stars spread across the width, a fraction of 0.3 lands inside the second
        // star and 0.99 lands inside the fifth.
        tap(stars, stars.width * fraction)
        val title = text(dialog.window!!.decorView, R.id.rate_dg_title)
        dialog.findViewById<View>(R.id.rate_dg_btn).performClick()
        assertFalse(dialog.isShowing)
        return title
    }

    /**
     * The click only schedules the dialog, so `idle()` must run before `getLatestDialog()` can
     * return it. The cast throws if the latest dialog is of another type.
     */
    private fun openRateDialog(activity: Activity): RateDialog {
        row(activity, R.string.fl_rate_setting_title).performClick()
        idle()
        return ShadowDialog.getLatestDialog() as RateDialog
    }

    /**
     * Sends only an `ACTION_DOWN` at y = 1, and the star count changes on that event alone. The
     * star-drawing test reads `starNum` straight after such a tap.
     */
    private fun tap(stars: RateView, x: Float) {
        val now = SystemClock.uptimeMillis()
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1f, 0))
    }

    @Test
    fun settingsScreenShowsRowsAndStartsWhatEachRowNames() {
        // Uses a concurrent queue because the sink is called on the report thread while the test
        // thread polls. Each entry is the event name followed by its extras in key order, for
        // example `enlight_settings{action=2, item=1}`, so the order of map entries does not
        // affect matching.
        val events = ConcurrentLinkedQueue<String>()
        ReportBase.registerReporter(object : ReportSink {
            override fun send(name: String, shared: Map<String, String>?, extras: Map<String, String>?, instant: Boolean) {
                events.add(name + extras!!.toSortedMap())
            }
        })
        // A store version at or above those that get the hint; the older-store test shows that
        // 4.8.1 gets a plain toast and 4.9 gets the hint.
        installPlayStore("5.10.30")
        val activity = open()
        val screen = shadowOf(activity)

        // Function section: incoming-call flash and notification reminder, each with its state.
        val call = row(activity, R.string.fl_coming_call_notify_func)
        assertEquals(activity.getString(R.string.fl_coming_call_notify_desc), text(call, R.id.settingItemSubTitle))
        assertEquals(activity.getString(R.string.iconfont_icon_calling), text(call, R.id.icon))
        assertEquals("Off", text(call, R.id.state))
        assertEquals("Off", text(row(activity, R.string.noti_reminder_func), R.id.state))
        // The first list child is the section header, and its title view holds "Function".
        assertEquals("Function", text(activity.findViewById<RecyclerView>(R.id.settingList).getChildAt(0), R.id.titleView))

        call.performClick()
        // `nextStartedActivityForResult` removes the recorded start from the shadow's queue, so
        // each click's intent is read exactly once.
        val callIntent = screen.nextStartedActivityForResult
        assertEquals(IncomingCallSettingActivity::class.java.name, callIntent.intent.component!!.className)
        // The default of 0 makes the assertion fail when the extra is missing.
        assertEquals(1, callIntent.intent.getIntExtra("from", 0))
        // Coming back from the sub-screen shows what was changed there.
        RingFlashSettings.setRingFlashEnabled(true)
        screen.receiveResult(callIntent.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals("On", text(row(activity, R.string.fl_coming_call_notify_func), R.id.state))

        row(activity, R.string.noti_reminder_func).performClick()
        val notifIntent = screen.nextStartedActivityForResult.intent
        assertEquals(NotificationAlertSettingActivity::class.java.name, notifIntent.component!!.className)
        assertEquals(1, notifIntent.getIntExtra("from", 0))

        // Basic section: the auto turn-on toggle is stored and shown again by a new screen.
        val auto = row(activity, R.string.fl_auto_turn_on_desc)
        // A row with no subtitle hides its subtitle view entirely with `GONE`, not just leaving it
        // empty.
        assertEquals(View.GONE, auto.findViewById<View>(R.id.settingItemSubTitle).visibility)
        assertFalse(auto.findViewById<ToggleButton>(R.id.toggleButton).isChecked)
        // Clicking anywhere on the row flips the stored setting, not only the toggle button
        // itself.
        auto.performClick()
        assertTrue(AutoTurnOnSettings.isAutoTurnOnWhenLaunch())
        // A fresh activity reads the toggle state from the store, which shows that the click
        // persisted the setting.
        val again = open()
        assertTrue(row(again, R.string.fl_auto_turn_on_desc).findViewById<ToggleButton>(R.id.toggleButton).isChecked)

        // Feedback: an e-mail chooser.
        row(activity, R.string.fl_feedback_title).performClick()
        // `nextStartedActivity` returns the chooser wrapper; the mail intent itself travels inside
        // it as `EXTRA_INTENT`.
        val chooser = screen.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", mail.type)
        assertEquals("contact@team.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])

        // Rating: 2 stars sends feedback, 5 stars opens the Play Store page and then the hint.
        assertEquals(activity.getString(R.string.fl_rate_star_2), rate(activity, 0.3f))
        assertEquals(Intent.ACTION_CHOOSER, screen.nextStartedActivity.action)
        // Five stars starts a view intent aimed at the Play Store package.
        assertEquals(activity.getString(R.string.fl_rate_star_5), rate(activity, 0.99f))
        val store = screen.nextStartedActivity
        assertEquals("market://details?id=flashlight.enlight&referrer=utm_source%3D", store.dataString)
        assertEquals("com.android.vending", store.`package`)
        // The hint is not shown straight after the store opens, but it is present two seconds
        // later.
        assertNull(hint())
        idle(2)
        assertEquals(activity.getString(R.string.fl_rate_gp_toast), hint())

        // About.
        row(activity, R.string.fl_about).performClick()
        assertEquals(AboutActivity::class.java.name, screen.nextStartedActivity.component!!.className)

        // The settings and rating events reach the report sinks (on the report thread).
        val expected = listOf("enlight_settings{action=2, item=1}", "enlight_settings{action=2, item=3}",
            "enlight_rating{action=2, page=1, rating=5}")
        // Report events arrive on another thread, so this polls every 20 ms for up to 5 seconds.
        // `containsAll` lets the events come in any order alongside other events. The failure
        // message prints everything that was collected.
        val deadline = System.currentTimeMillis() + 5000
        while (!events.containsAll(expected) && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(events.toString(), events.containsAll(expected))
    }

    /** The text of the Play Store hint window, or null while none is shown. */
    private fun hint(): String? {
        // The hint is a separate window, not a `Toast`, so this scans every root view the window
        // manager holds for the custom toast text view and takes the first one found.
        val windows = WindowManagerGlobal.getInstance()
        return windows.viewRootNames.mapNotNull { windows.getRootView(it)?.findViewById<TextView>(R.id.custom_toast_text) }
            .firstOrNull()?.text?.toString()
    }

    @Test
    fun notificationReminderIsSwitchedOffWhenItsAccessIsRevoked() {
        // Turns the reminder on and clears the go-to-permission flag, so the test can observe both
        // values being changed on the screen where access is revoked.
        NotificationSettings.setNotificationFlashEnabled(true)
        NotificationSettings.setGotoPermission(false)
        // The secure setting lists the notification listener component, which counts as granted
        // access.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            app.packageName + "/flashlight.enlight.notification.NotificationMonitorService")
        val granted = open()
        assertEquals("On", text(row(granted, R.string.noti_reminder_func), R.id.state))

        // An empty listener list counts as revoked, so opening the screen switches the reminder
        // off and sets the go-to-permission flag.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", "")
        val revoked = open()
        assertEquals("Off", text(row(revoked, R.string.noti_reminder_func), R.id.state))
        assertFalse(NotificationSettings.isNotificationFlashEnabled())
        assertTrue(NotificationSettings.isGotoPermission)
    }

    /** The stars are drawn one star and one gap apart; a tap counts the star it lands in. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun rateDialogLightsTheTappedStarsAndShowsTheOthersAsRims() {
        // Native graphics mode makes `draw` produce real pixels, so star centres can be compared
        // with the drawable's own bitmap.
        val activity = open()
        val dialog = openRateDialog(activity)
        val stars = dialog.findViewById<RateView>(R.id.rate_view)
        val on = activity.resources.getDrawable(R.drawable.icon_star_on, null) as BitmapDrawable
        val star = on.intrinsicWidth
        // Star size is the intrinsic width of the "on" drawable, and the pitch between star starts
        // is that size plus the padding. For example, a 40 px star with 8 px padding gives a pitch
        // of 48.
        val pitch = star + activity.resources.getDimensionPixelSize(R.dimen.rate_dg_star_padding)

        // With those numbers x = 48 + 20 = 68, the centre of the second star, so two stars light
        // up.
        tap(stars, (pitch + star / 2).toFloat())
        val bitmap = Bitmap.createBitmap(stars.width, stars.height, Bitmap.Config.ARGB_8888)
        stars.draw(Canvas(bitmap))
        // Lit stars show through the unlit star's rim; the unlit ones are empty inside.
        val lit = on.bitmap.getPixel(star / 2, star / 2)
        // Samples the centre of each of the five stars at y = star / 2.
        val centres = (0 until 5).map { bitmap.getPixel(pitch * it + star / 2, star / 2) }
        assertEquals(listOf(lit, lit, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT), centres)

        // x = 2·pitch + star − 1 is the last pixel inside the third star; 96 + 39 = 135 with the
        // example numbers. The tap still counts as 3.
        tap(stars, (pitch * 2 + star - 1).toFloat())
        assertEquals(3, stars.starNum)
        assertEquals(activity.getString(R.string.fl_rate_star_3), text(dialog.window!!.decorView, R.id.rate_dg_title))
    }

    @Test
    fun olderPlayStoreGetsAPlainToastInsteadOfTheHint() {
        // Calls `rateOnPlayStore` directly, without the rating dialog, so that only the store
        // version differs between the two halves of the test.
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get() as SettingActivity
        installPlayStore("4.8.1")
        activity.rateOnPlayStore(activity)
        idle(3)
        assertEquals(activity.getString(R.string.fl_rate_gp_toast), ShadowToast.getTextOfLatestToast())
        assertNull(hint())

        // Clears the recorded toasts so that the null check sees only what the second call
        // produced.
        ShadowToast.reset()
        installPlayStore("4.9")
        activity.rateOnPlayStore(activity)
        idle(3)
        assertNull(ShadowToast.getLatestToast())
        assertEquals(activity.getString(R.string.fl_rate_gp_toast), hint())
    }

    /** A row view reused for another toggle item reports toggles to that item alone. */
    @Test
    fun reusedToggleRowsReportToTheirNewItemOnly() {
        val toggled = ArrayList<String>()
        // Every item uses the same title; `name` appears only in what its listener records.
        fun item(name: String, on: Boolean) = SettingItem(0, 0, R.string.fl_about, 0)
            .setToggleStateProvider(object : SettingItem.ToggleStateProvider { override fun isToggled() = on })
            .setToggleListener(object : SettingItem.ToggleListener {
                override fun onToggle(enabled: Boolean) { toggled.add("$name=$enabled") }
            })
        val parent = FrameLayout(open())
        // Pairs each adapter's inflated row view with a bound reference to its holder's `bind`, so
        // the same checks run against both adapters.
        val rows = listOf(SettingAdapter().inflateViewHolder(parent, -1).let { it.itemView to it::bind },
            CallSettingAdapter().inflateViewHolder(parent, 0).let { it.itemView to it::bind })
        for ((view, bind) in rows) {
            toggled.clear()
            // Binds item "a", which is on, and then item "b", which is off, to the same holder.
            // The toggle then turns the button on, and only "b" may record it, as "b=true".
            bind(item("a", true))
            bind(item("b", false))
            view.findViewById<ToggleButton>(R.id.toggleButton).toggle()
            assertEquals(listOf("b=true"), toggled)
        }
    }
}
