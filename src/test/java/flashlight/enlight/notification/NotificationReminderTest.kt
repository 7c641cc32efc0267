/*
 * Tests the notification flash reminder, from the app picker through NotificationMonitorService to
 * the torch. setUp provides a flash camera, two launcher apps, fixed reminder settings and
 * notification-listener access, and clears LumosManager's modules. Notifications are posted
 * straight to a newly created service, and the torch is sampled every 200 ms of main-looper time.
 * Other tests cover what blocks a flash, the picker's two loaders, and the preselect scan. The
 * top-level helpers are internal, so other test files in the module can use them.
 */
package flashlight.enlight.notification

import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import flashlight.enlight.R
import flashlight.enlight.control2.LumosManager
import flashlight.enlight.glidemodel.ResolveInfoLoader
import flashlight.enlight.setting.AppNotificationManagementActivity
import flashlight.enlight.settings.NotificationSettings
import flashlight.enlight.util.PackageInfoLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.time.Duration
import java.util.Calendar

/**
 * Runs the main-looper tasks due within ms of virtual time; the default of 0 runs only what is due
 * now.
 */
internal fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Puts an app with a launcher activity into the package manager. */
internal fun installLauncherApp(pkg: String, label: String) {
    val info = PackageInfo()
    info.packageName = pkg
    info.applicationInfo = ApplicationInfo()
    info.applicationInfo!!.packageName = pkg
    // The label is what the picker shows, and what appRows keys its rows by.
    info.applicationInfo!!.nonLocalizedLabel = label
    val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    packages.installPackage(info)
    val main = ComponentName(pkg, "$pkg.Main")
    // An activity with a MAIN/LAUNCHER filter, so launcher queries find the package.
    packages.addActivityIfNotPresent(main)
    val launcher = IntentFilter(Intent.ACTION_MAIN)
    launcher.addCategory(Intent.CATEGORY_LAUNCHER)
    packages.addIntentFilterForActivity(main, launcher)
}

internal fun grantNotificationAccess(granted: Boolean) {
    val app = RuntimeEnvironment.getApplication()
    // The setting lists enabled listeners as package/class; an empty string grants access to none.
    Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
        if (granted) app.packageName + "/" + NotificationMonitorService::class.java.name else "")
}

@RunWith(RobolectricTestRunner::class)
class NotificationReminderTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val cameras get() = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    @Before
    fun setUp() {
        val flash = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cameras).addCamera("0", flash)
        // The torch starts off in every test.
        cameras.setTorchMode("0", false)
        installLauncherApp("org.example.chat", "Chat")
        installLauncherApp("org.example.mail", "Mail")
        // The stores and the manager are process-wide: start each test from a known state.
        NotificationSettings.setAlertList(hashSetOf())
        NotificationSettings.setNotificationFlashEnabled(true)
        NotificationSettings.setDontDisturb(false)
        // Level 2, which the low-battery test treats as 20 %.
        NotificationSettings.setBatteryThreshold(2)
        NotificationSettings.setFlashFrequency(1)
        LumosManager.getInstance().setSuspended(false)
        // Turns off every module number the tests may leave on; 6 is the notification flash.
        listOf(1, 5, 6, 10).forEach { LumosManager.getInstance().turnOff(it) }
        grantNotificationAccess(true)
    }

    /** Glide keeps the application it was first built with; the next test has a new one. */
    @After
    fun tearDown() = Glide.tearDown()

    private fun post(pkg: String) {
        // A new service for each post; the StatusBarNotification carries id 1, uid 10001, an empty
        // Notification and the current time.
        val service = Robolectric.buildService(NotificationMonitorService::class.java).create().get()
        service.onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 10001, 0, Notification(),
            Process.myUserHandle(), null, System.currentTimeMillis()))
    }

    /** The torch's state now and then every 200 ms, [steps] times. */
    private fun torchSamples(steps: Int): List<Boolean> = (0..steps).map {
        // Sample 0 is taken at once and each later one after 200 ms, so steps = 13 gives 14
        // samples over 2.6 s.
        if (it > 0) idle(200)
        shadowOf(cameras).getTorchMode("0")
    }

    /** The picker's app rows by label, once the apps and their icons have loaded. */
    private fun appRows(picker: AppNotificationManagementActivity): Map<String, View> {
        val list = picker.findViewById<RecyclerView>(R.id.app_list)
        // A wall-clock deadline, because apps and icons load on other threads; each round idles
        // the looper for 50 ms and then sleeps 20 ms to let those threads work.
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            idle(50)
            val rows = (0 until list.childCount).map { list.getChildAt(it) }
                .filter { it.findViewById<ImageView>(R.id.notify_app_icon)?.drawable != null }
            val byLabel = rows.associateBy { it.findViewById<TextView>(R.id.titleView).text.toString() }
            // The app itself is a launcher app too: wait for both test apps' icons.
            if (byLabel.keys.containsAll(listOf("Chat", "Mail"))) return byLabel
            Thread.sleep(20)
        }
        // Reached after 10 s without both labelled apps.
        throw AssertionError("the picker showed no apps with icons")
    }

    @Test
    fun aPickedAppsNotificationBlinksTheTorchForTheFrequencysTime() {
        val picker = Robolectric.buildActivity(AppNotificationManagementActivity::class.java).setup().get()
        val rows = appRows(picker)
        assertNotNull(rows["Mail"])
        val chat = rows.getValue("Chat")
        assertFalse(chat.findViewById<ToggleButton>(R.id.notifyToggleButton).isChecked)
        // Clicking the row, not the toggle, flips the selection and stores the package in the
        // alert list.
        chat.performClick()
        assertTrue(chat.findViewById<ToggleButton>(R.id.notifyToggleButton).isChecked)
        assertTrue(NotificationSettings.alertListCopy.contains("org.example.chat"))
        assertFalse(NotificationSettings.alertListCopy.contains("org.example.mail"))

        post("org.example.chat")
        // 3 flashes of 400 ms on, 400 ms off; module 6 ends after 2.4 s.
        assertEquals(listOf(true, true, false, false, true, true, false, false, true, true, false, false, false, false),
            torchSamples(13))
        // The notification module is removed once its flashes end.
        assertEquals(0, LumosManager.getInstance().getModuleCount())

        NotificationSettings.setFlashFrequency(3)
        // Samples 20, 37 and 40 fall at 4.0, 7.4 and 8.0 s; with 800 ms per flash, 7.4 s is inside
        // the tenth flash's lit half (7.2–7.6 s) and 8.0 s is past its end.
        post("org.example.chat")
        // 10 flashes: still blinking after 4 s, off at 8 s.
        assertEquals(listOf(true, true, false), torchSamples(40).let { listOf(it[20], it[37], it[40]) })
    }

    @Test
    fun noFlashForOtherAppsTheReminderOffDoNotDisturbOrALowBattery() {
        NotificationSettings.setAlertList(hashSetOf("org.example.chat"))
        val quiet = mutableListOf<Boolean>()
        // Posts, then records true if nothing lit up: torch off and no module listed.
        fun postChecked(pkg: String) {
            post(pkg)
            quiet.add(!shadowOf(cameras).getTorchMode("0") && LumosManager.getInstance().getModuleCount() == 0)
        }
        postChecked("org.example.mail")

        NotificationSettings.setNotificationFlashEnabled(false)
        postChecked("org.example.chat")
        NotificationSettings.setNotificationFlashEnabled(true)

        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        NotificationSettings.setDontDisturb(true)
        // The window starts at the current hour, so now falls inside it; the modulo wraps 23 to 0.
        NotificationSettings.setDontDisturbStartTime(hour)
        NotificationSettings.setDontDisturbEndTime((hour + 1) % 24)
        postChecked("org.example.chat")
        NotificationSettings.setDontDisturb(false)

        // 15 % is below the 20 % threshold.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100))
        // A sticky broadcast, so code that asks for the last battery state gets 15 of 100.
        postChecked("org.example.chat")
        assertEquals(listOf(true, true, true, true), quiet)

        // The same notification flashes once the threshold is lower than the battery.
        NotificationSettings.setBatteryThreshold(1)
        // Same battery, lower threshold.
        post("org.example.chat")
        assertTrue(shadowOf(cameras).getTorchMode("0"))
        // Lets the flash run its course so its module ends before the next test.
        torchSamples(13)
    }

    /** The picker's loaders keep each intent's handlers and each app's icon apart. */
    @Test
    fun pickerLoadersKeepIntentsAndAppsApart() {
        // Two new loaders return the same instance, so the loader is shared.
        val loader = PackageInfoLoader().instance
        assertSame(loader, PackageInfoLoader().instance)
        fun handler(pkg: String) = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = ApplicationInfo() }
        }
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/"))
        val mail = Intent(Intent.ACTION_VIEW, Uri.parse("mailto:someone@example.com"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, handler("org.example.browser"))
        shadowOf(app.packageManager).addResolveInfoForIntent(mail, handler("org.example.mail"))
        fun handlers(intent: Intent) = loader.queryActivities(app, intent, 0)!!.map { it.activityInfo.packageName }
        assertEquals(listOf("org.example.browser"), handlers(web))
        assertEquals(listOf("org.example.mail"), handlers(mail))
        // An explicit intent with no added resolve info still resolves, to the launcher activity
        // installed in setUp.
        assertEquals(listOf("org.example.chat"), handlers(Intent().setClassName("org.example.chat", "org.example.chat.Main")))

        // Two apps' icons with the same resource id.
        val keys = listOf("org.example.chat", "org.example.mail").map {
            // Both apps are given the same icon id; the test requires different source keys, since
            // Glide caches by key and equal keys would let one app's icon serve the other.
            ResolveInfoLoader().buildLoadData(handler(it).apply { icon = 0x7f020000 }, 48, 48, Options())!!.sourceKey
        }
        assertNotEquals(keys[0], keys[1])
    }

    @Test
    fun preselectScanKeepsOnlyInstalledAppsOfTheList() {
        NotificationSettings.setAlertList(hashSetOf("org.example.mail"))
        // get() waits for the task's result.
        ScanPreselectAppTask().execute().get()
        // None of the preselect list is installed, so the existing pick stays.
        assertEquals(setOf("org.example.mail"), NotificationSettings.alertListCopy)

        installLauncherApp("com.whatsapp", "WhatsApp")
        installLauncherApp("com.tencent.mm", "WeChat")
        ScanPreselectAppTask().execute().get()
        // Two list entries are now installed; they replace the picks, and mail is dropped.
        assertEquals(setOf("com.whatsapp", "com.tencent.mm"), NotificationSettings.alertListCopy)
    }
}
