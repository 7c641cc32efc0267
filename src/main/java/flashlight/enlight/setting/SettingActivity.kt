/*
 * Shows the app's settings screen as a one-column list with two sections, function settings and
 * basic settings, built once in onCreate and handed to a SettingAdapter. Each entry reads its
 * on/off text or toggle state from the settings singletons when asked. onResume and
 * onActivityResult refresh the whole list so that values changed in the sub-screens show up.
 * Before that refresh, onResume turns notification flashing off if listener access was withdrawn.
 * The feedback and rating entries open an email chooser or a star-rating dialog; five stars opens
 * the Play Store and shows a hint toast that depends on its version.
 */
package flashlight.enlight.setting

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ShareCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.Toast
import app.commonutils.rate.RateBuilder
import app.commonutils.rate.RateDialog
import app.commonutils.rate.RecommendToast
import flashlight.enlight.LumosApplication
import flashlight.enlight.R
import flashlight.enlight.analytics.RatingEvent
import flashlight.enlight.analytics.SettingsEvent
import flashlight.enlight.launch.startActivity
import flashlight.enlight.notification.access.NotificationAccess
import flashlight.enlight.setting.model.SectionHeader
import flashlight.enlight.setting.model.SettingItem
import flashlight.enlight.setting.model.SettingSection
import flashlight.enlight.settings.AutoTurnOnSettings
import flashlight.enlight.settings.LastActivityTracker
import flashlight.enlight.settings.NotificationSettings
import flashlight.enlight.settings.RingFlashSettings
import flashlight.enlight.ui.AboutActivity
import flashlight.enlight.ui.LumosBaseActivity
import flashlight.enlight.util.IntentUtils
import flashlight.enlight.util.PlayStoreUtils
import java.util.Locale

class SettingActivity : LumosBaseActivity() {
    
    /**
     * Set in showRateDialog and read back by the dialog's own listener so it can dismiss itself
     * once a rating is chosen.
     */
    private var rateDialog: RateDialog? = null
    /**
     * Both views are looked up by id on every access, so they may only be read after
     * setContentView in onCreate.
     */
    private val toolbar: Toolbar get() = findViewById(R.id.toolbar)
    private val settingList: RecyclerView get() = findViewById(R.id.settingList)
    
    /**
     * Codes passed to startActivityForResult for the two sub-screens and matched again in
     * onActivityResult.
     */
    private val incomingCallRequestCode = 1002
    private val notificationRequestCode = 1003
    private val playStorePackageName = "com.android.vending"
    /**
     * Only the first two entries are compared in rateOnPlayStore, so the threshold is effectively
     * Play Store version 4.9.
     */
    private val minPlayStoreVersion = intArrayOf(4, 9, 0)
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setSupportActionBar(toolbar)
        setTitle(R.string.fl_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // A span count of 1 gives a single column; the same manager instance goes to both the
        // adapter and the RecyclerView.
        val layoutManager = GridLayoutManager(this, 1)
        val adapter = SettingAdapter()
        adapter.setContext(this)
        // Items are filled in before the adapter is attached to the list.
        buildSettingItems(adapter)
        adapter.setLayoutManager(layoutManager)
        settingList.layoutManager = layoutManager
        settingList.adapter = adapter
    }
    
    override fun onSupportNavigateUp(): Boolean {
        this.onBackPressed()
        return true
    }
    
    override fun onPause() {
        super.onPause()
        LastActivityTracker.recordLeaveTime()
    }
    
    override fun onResume() {
        super.onResume()
        // Runs before the refresh so the notification entry's state provider already sees the flag
        // switched off when access was revoked.
        syncNotificationPermission()
        settingList.adapter!!.notifyDataSetChanged()
        SettingsEvent(1).send()
    }
    
    override fun onBackPressed() {
        super.onBackPressed()
        // Logged after super, which finishes the activity; the transition then uses no enter
        // animation and the close-exit animation.
        SettingsEvent.logSettingItem(7)
        overridePendingTransition(0, R.anim.activity_close_exit)
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code and data are ignored: any return from either sub-screen, even a cancel,
        // redraws the list so the on/off labels match the stored flags.
        if (incomingCallRequestCode == requestCode) {
            settingList.adapter!!.notifyDataSetChanged()
        }
        if (notificationRequestCode == requestCode) {
            settingList.adapter!!.notifyDataSetChanged()
        }
    }
    
    /**
     * Builds the sections in display order; the function section always holds the incoming-call
     * entry and holds the notification entry only where NotificationAccess reports support.
     */
    private fun buildSettingItems(adapter: SettingAdapter) {
        val settingGroup = ArrayList<SettingSection>()
        val group = SettingSection()
        group.setHeader(SectionHeader(R.string.fl_setting_function))
        group.addItem(SettingItem(1, R.string.iconfont_icon_calling,
            R.string.fl_coming_call_notify_func, R.string.fl_coming_call_notify_desc)
            .setStateProvider(object : SettingItem.StateProvider {
                // Re-evaluated on each call, so the label follows RingFlashSettings without
                // rebuilding the item.
                override fun getState(): String {
                    return if (RingFlashSettings.isRingFlashEnabled()) {
                        resources.getString(R.string.fl_on)
                    } else {
                        resources.getString(R.string.fl_off)
                    }
                }
            }).setClickListener(object : SettingItem.ClickListener {
                override fun onClick() {
                    SettingsEvent.logSettingItem(1)
                    startActivityForResult(IncomingCallSettingActivity.createIntent(this@SettingActivity, IncomingCallSettingActivity.sourceSettings),
                        incomingCallRequestCode)
                }
            }))
        // On devices without support this section ends up with a single item.
        if (NotificationAccess.isSupported()) {
            group.addItem(SettingItem(7, R.string.iconfont_icon_notification_reminder,
                R.string.noti_reminder_func, R.string.noti_reminder_desc)
                .setStateProvider(object : SettingItem.StateProvider {
                    override fun getState(): String {
                        return if (NotificationSettings.isNotificationFlashEnabled()) {
                            resources.getString(R.string.fl_on)
                        } else {
                            resources.getString(R.string.fl_off)
                        }
                    }
                }).setClickListener(object : SettingItem.ClickListener {
                    override fun onClick() {
                        SettingsEvent.logSettingItem(2)
                        startActivityForResult(NotificationAlertSettingActivity.intentFor(this@SettingActivity,
                            NotificationAlertSettingActivity.sourceSettings()),
                            notificationRequestCode)
                    }
                }))
        }
        settingGroup.add(group)
        val basicGroup = SettingSection()
        basicGroup.setHeader(SectionHeader(R.string.fl_setting_basic))
        basicGroup.addItem(SettingItem(2, R.string.iconfont_icon_autostart,
            R.string.fl_auto_turn_on_desc, 0)
            .setToggleStateProvider(object : SettingItem.ToggleStateProvider {
                override fun isToggled(): Boolean {
                    return AutoTurnOnSettings.isAutoTurnOnWhenLaunch()
                }
            }).setToggleListener(object : SettingItem.ToggleListener {
                // The analytics event is sent before the new value is saved to AutoTurnOnSettings.
                override fun onToggle(toggled: Boolean) {
                    SettingsEvent(if (toggled) 2 else 3, 3).send()
                    AutoTurnOnSettings.setAutoTurnOnWhenLaunch(toggled)
                }
            }))
        basicGroup.addItem(SettingItem(4, R.string.iconfont_icon_feedback,
            R.string.fl_feedback_title, R.string.fl_feedback_desc).setClickListener(object : SettingItem.ClickListener {
            override fun onClick() {
                SettingsEvent.logSettingItem(4)
                sendFeedbackEmail()
            }
        }))
        basicGroup.addItem(SettingItem(6, R.string.iconfont_icon_ratting,
            R.string.fl_rate_setting_title, 0)
            .setClickListener(object : SettingItem.ClickListener {
                override fun onClick() {
                    SettingsEvent.logSettingItem(5)
                    showRateDialog()
                }
            }))
        basicGroup.addItem(SettingItem(5, R.string.iconfont_icon_about,
            R.string.fl_about, 0)
            .setClickListener(object : SettingItem.ClickListener {
                override fun onClick() {
                    SettingsEvent.logSettingItem(6)
                    this@SettingActivity.startActivity(AboutActivity::class.java)
                }
            }))
        settingGroup.add(basicGroup)
        adapter.setItems(settingGroup)
    }
    
    /**
     * Uses the application's resources, not this activity's; for an English US device it yields
     * lines like "Language: en", "Country: US", then manufacturer, model and OS release, each
     * preceded by a space and a newline.
     */
    private fun buildDeviceInfo(): String {
        val locale = LumosApplication.getApplication().resources.configuration.locale
        return "Language: " + locale.language + " \nCountry: " + locale.country +
            " \nManufacturer: " + Build.MANUFACTURER + " \nModel: " + Build.MODEL +
            " \nVersion: " + Build.VERSION.RELEASE
    }
    
    private fun sendFeedbackEmail() {
        // The run of blank lines leaves room for the user's text above the appended device
        // details.
        val suggestions = "Hi Enlight Team: We got some suggestions: ... \n\n\n\n\n\n\n\n\n" + buildDeviceInfo()
        // The message/rfc822 type limits the chooser to apps that handle email;
        // IntentUtils.startGmail receives the finished chooser intent.
        val share = ShareCompat.IntentBuilder.from(this).setType("message/rfc822")
            .addEmailTo("contact@team.example")
            .setSubject("Enlight Flashlight Feedback").setText(suggestions)
            .setChooserTitle("Send Feedback").createChooserIntent()
        IntentUtils.startGmail(this, share)
    }
    
    private fun openMarket() {
        // Opens this app's own store page first; the hint toast follows on top of it.
        PlayStoreUtils.openPlayStore(this, packageName, "")
        rateOnPlayStore(this)
    }
    
    /**
     * Parses the Play Store's versionName and picks a hint style: for "5.1.3" version becomes [5,
     * 1, 0] and 5 > 4 selects the delayed full-screen hint; for "4.8.2" it becomes [4, 8, 0], and
     * 8 < 9 selects the short plain toast.
     */
    fun rateOnPlayStore(context: Context) {
        val version = intArrayOf(0, 0, 0)
        try {
            val pInfo = context.packageManager.getPackageInfo(playStorePackageName, 0)
            var count = 0
            // Splits on literal dots, drops trailing empty pieces, and stops after two numbers, so
            // the third slot always stays 0.
            for (n in pInfo.versionName.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                version[count] = Integer.parseInt(n)
                count++
                if (count == version.size || count == 2) {
                    break
                }
            }
        } catch (e: Exception) {
            // A missing Play Store package or a non-numeric part such as "4.9a" ends up here, and
            // no hint is shown at all.
            e.printStackTrace()
            return
        }
        // Newer Play Store versions get the delayed full-screen hint, older ones a plain toast
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && (version[0] > minPlayStoreVersion[0] ||
                version[0] == minPlayStoreVersion[0] && version[1] >= minPlayStoreVersion[1])) {
            // Built as a Runnable so it can be posted later, after the store page has had time to
            // come up.
            val r = Runnable {
                try {
                    val recommendToast = RecommendToast(context, context.resources.getString(R.string.fl_rate_gp_toast))
                    recommendToast.setGravity(android.view.Gravity.FILL, 0, 0)
                    recommendToast.setDuration(android.widget.Toast.LENGTH_LONG)
                    recommendToast.applyView()
                    recommendToast.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The Handler is bound to the calling thread's looper, which is the main thread when
            // reached from the rating dialog; the hint appears after 2000 ms.
            android.os.Handler().postDelayed(r, 2000)
        } else {
            try {
                Toast.makeText(context, R.string.fl_rate_gp_toast, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    
    private fun showRateDialog() {
        // Configures one title, subtitle and button text per star level, from zero to five, before
        // create() builds the dialog.
        val rateDialogBuilder = RateDialog.createBuilder(this)
            .setBackgroundColor(0xFF234860.toInt())
            .setButtonTextColor(R.color.rate_btn_text_color)
        val drawable = resources.getDrawable(R.drawable.rate_btn_selector)
        rateDialog = rateDialogBuilder.setButtonBackground(drawable).setLevelTexts(RateBuilder.typeZero,
            R.string.fl_rate_invite_title, R.string.fl_rate_invite_subtitle, R.string.fl_never_mind)
            .setLevelTexts(RateBuilder.typeOne, R.string.fl_rate_star_1, R.string.fl_rate_feedback,
                R.string.fl_send_feedback)
            .setLevelTexts(RateBuilder.typeTwo, R.string.fl_rate_star_2, R.string.fl_rate_feedback,
                R.string.fl_send_feedback)
            .setLevelTexts(RateBuilder.typeThree, R.string.fl_rate_star_3, R.string.fl_rate_feedback,
                R.string.fl_send_feedback)
            .setLevelTexts(RateBuilder.typeFour, R.string.fl_rate_star_4, R.string.fl_rate_feedback,
                R.string.fl_send_feedback)
            .setLevelTexts(RateBuilder.typeFive, R.string.fl_rate_star_5, R.string.fl_rate_hint,
                R.string.fl_go)
            .setListener(object : RateBuilder.RateBuilderConstants.RateChangeListener {
                // Ratings 1 to 4 start the feedback email and 5 opens the store; any other value
                // only logs and dismisses.
                override fun onRateChanged(res: Int) {
                    when (res) {
                        1, 2, 3, 4 -> sendFeedbackEmail()
                        5 -> openMarket()
                    }
                    RatingEvent(2, 1, res).send()
                    // create() has already assigned rateDialog before show() is called, so the
                    // field is set by the time a rating arrives.
                    rateDialog!!.dismiss()
                }
            }).create()
        rateDialog!!.show()
        // Logged once the dialog is on screen, with 0 where the rating result is passed on a
        // change.
        RatingEvent(1, 1, 0).send()
    }
    
    /**
     * Resets the stored flag when notification flashing is on but the notification listener is no
     * longer enabled, and records that permission should be requested; nothing changes in any
     * other case.
     */
    private fun syncNotificationPermission() {
        if (NotificationSettings.isNotificationFlashEnabled() && !NotificationAccess.isListenerEnabled(this)) {
            NotificationSettings.setNotificationFlashEnabled(false)
            NotificationSettings.setGotoPermission(true)
        }
    }
}
