/*
 * Runs the notification-flash reminder settings screen: a master toggle, plus a list of four
 * options that is dimmed and ignores taps while the feature is off. When the toggle row is tapped
 * without notification-listener access, the system access screen opens and a PermissionWatcher is
 * armed to relaunch this activity with the sourceReturn extra. That extra goes through
 * handleIntent, which turns the feature on and may show a one-time tutorial mask. On every resume,
 * refreshAccessState reconciles the stored flag with the real access state before the toggle and
 * list are synced to it. The flags pendingToggle and navigatingAway decide what onPause reports to
 * analytics.
 */
package flashlight.enlight.setting

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ToggleButton

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog

import flashlight.enlight.R
import flashlight.enlight.analytics.NotificationReminderEvent
import flashlight.enlight.launch.startActivity
import flashlight.enlight.notification.ScanPreselectAppTask
import flashlight.enlight.notification.access.NotificationAccess
import flashlight.enlight.permission.NotificationAccessSettings
import flashlight.enlight.permission.callback.PermissionWatcher
import flashlight.enlight.permission.watch.action.IntentLauncher
import flashlight.enlight.permission.watch.check.NotificationChecker
import flashlight.enlight.settings.LastActivityTracker
import flashlight.enlight.settings.NotificationSettings
import flashlight.enlight.setting.model.SettingItem
import flashlight.enlight.ui.LumosBaseActivity
import info.commonutils.ScreenUtils
import info.commonutils.log.Logger

class NotificationAlertSettingActivity : LumosBaseActivity() {
    /**
     * The "from" extra carries one of these codes: 1 and 2 tell onPause which origin to report,
     * and 3 marks a relaunch after access was granted; an intent without the extra reads as 0.
     */
    companion object {
        private var extraKey = "from"
        private var sourceSettings = 1
        private var sourceOther = 2
        private var sourceReturn = 3

        fun extraKey(): String {
            return extraKey
        }

        fun sourceSettings(): Int {
            return sourceSettings
        }

        fun sourceOther(): Int {
            return sourceOther
        }

        fun sourceReturn(): Int {
            return sourceReturn
        }

        /**
         * The returned intent carries only the component and the source code, so whoever launches
         * it supplies any flags or transition.
         */
        fun intentFor(context: Context, source: Int): Intent {
            val intent = Intent(context, NotificationAlertSettingActivity::class.java)
            intent.putExtra(extraKey(), source)
            return intent
        }
    }

    private val tag = "NotificationAlertSettingActivity"
    // Request code used for the do-not-disturb screen
    private val requestCode = 1001

    /**
     * Read once in onCreate from the launching intent; onNewIntent does not update it, so a later
     * sourceReturn delivery leaves the reported origin unchanged.
     */
    private var pageSource = 0
    /**
     * Created without a looper argument, so it posts to the thread that built the activity; it
     * drives the beam loop, the tutorial mask delay and the mask timeout.
     */
    private val handler = Handler()
    /**
     * Holds only the access-error dialog so onPause can dismiss it; the frequency and power-mode
     * dialogs are not kept here.
     */
    private var dialog: MaterialDialog? = null
    /**
     * Set by any tap on the toggle row or a list item and never cleared in this class, so once
     * set, every later onPause in this instance reports an enabled/disabled action instead of 7.
     */
    private var pendingToggle = false
    private var notifyAnimator: AnimatorSet? = null
    /**
     * True while this screen has launched another screen itself; it suppresses the onPause
     * analytics event and is cleared again in onResume.
     */
    private var navigatingAway = false

    private var maskAnimator: ValueAnimator? = null

    /**
     * Re-posted 300 ms after each beam cycle ends and on every resume, so the animation loops
     * until stopBeamAnimation removes it.
     */
    val beamRunnable = object:Runnable {
        override fun run() {
            startBeamAnimation()
        }
    }

    /**
     * Passes animated=false, which selects the slower 1000 ms fade in setMaskShown rather than the
     * 500 ms fade used for taps.
     */
    private val maskTimeoutRunnable = object:Runnable {
        override fun run() {
            setMaskShown(false, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_alert_setting)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setTitle(R.string.noti_reminder)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        // Falls back to 0 when the extra is absent; onPause maps 0 to the same origin code as
        // sourceSettings.
        pageSource = intent.getIntExtra(extraKey(), 0)
        val linearLayoutManager = LinearLayoutManager(this)
        val adapter = NotificationSettingAdapter()
        adapter.setContext(this)
        buildItems(adapter)
        findViewById<RecyclerView>(R.id.settingList).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.settingList).adapter = adapter
        val toggleButton = findViewById<ToggleButton>(R.id.notificationToggleButton)
        // Fires on user toggles and on programmatic changes to isChecked; onResume assigns the
        // stored value, so a change made there writes the same value back.
        toggleButton.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                setListEnabled(isChecked)
                NotificationSettings.setNotificationFlashEnabled(isChecked)
            }
        })
        val toggleButtonLayout = findViewById<RelativeLayout>(R.id.midToggleLayout)
        toggleButtonLayout.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // The access check happens on each tap, because the user can revoke access in
                // system settings at any time.
                var alreadyEnabled = NotificationAccess.isListenerEnabled(this@NotificationAlertSettingActivity)

                // The access-status event is logged only when the feature is currently off: 1 if
                // access is already granted, 2 if the user will be sent to grant it.
                if (!NotificationSettings.isNotificationFlashEnabled()) {
                    reminderEvent().logNotiAccess(if (alreadyEnabled) 1 else 2)
                }
                // With access granted, toggle() flips the button and its change listener persists
                // the new state; without access, the state stays as it is and the access flow
                // starts instead.
                if (alreadyEnabled) {
                    findViewById<ToggleButton>(R.id.notificationToggleButton).toggle()
                } else {
                    openNotificationAccess()
                }
                pendingToggle = true
            }
        })
        // A first launch that already carries sourceReturn is handled here exactly like a delivery
        // to onNewIntent.
        handleIntent(intent)
        // The preselect scan runs only while the feature has never been enabled before.
        if (!NotificationSettings.isFlashEnabledBefore()) {
            ScanPreselectAppTask().execute()
        }

        reminderEvent().logPageOpen(1)
    }

    /**
     * Intents delivered to an existing instance, such as the watcher's relaunch, get the same
     * sourceReturn handling; onResume then syncs the toggle to the new setting.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Cleared first so that a later pause is reported again unless another screen is launched
        // from here.
        navigatingAway = false
        // The 300 ms delay matches the gap between beam cycles; stopBeamAnimation in onPause
        // removes this post if the screen leaves before it runs.
        handler.postDelayed(beamRunnable, 300)
        // Must run before the toggle is synced, because it can switch the stored flag off, or on
        // through handleIntent.
        refreshAccessState()
        findViewById<ToggleButton>(R.id.notificationToggleButton).isChecked = NotificationSettings.isNotificationFlashEnabled()
        setListEnabled(NotificationSettings.isNotificationFlashEnabled())
    }

    override fun onPause() {
        super.onPause()
        // Stopping the loop also removes any pending beamRunnable, so no animation restarts while
        // the screen is hidden.
        stopBeamAnimation()
        LastActivityTracker.recordLeaveTime()
        // Hides a tutorial mask with the 500 ms fade; when all three mask views are already GONE,
        // the call only removes the timeout and the click listeners.
        setMaskShown(false)
        // Dismissing the access-error dialog on pause lets refreshAccessState show a fresh one on
        // the next resume if access is still missing.
        if (dialog != null && dialog!!.isShowing()) {
            dialog!!.dismiss()
        }
        dialog = null
        // Pauses caused by this screen opening another screen are not reported.
        if (!navigatingAway) {
            // Action codes: 7 for no interaction; after an interaction, 2 if the feature ended up
            // enabled and 3 if disabled. For example, tapping the frequency item with the feature
            // on and then leaving reports 2.
            var action = 7
            if (pendingToggle) {
                if (NotificationSettings.isNotificationFlashEnabled()) {
                    action = 2
                } else {
                    action = 3
                }
            }
            // The origin is 2 only for sourceOther; sourceSettings, a missing extra (0) and
            // sourceReturn all report 1.
            var source = if (pageSource == sourceSettings()) 1 else if (pageSource == sourceOther()) 2 else 1
            reminderEvent().logWithSettings(action, source)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the do-not-disturb screen uses this request code; the list is rebound whatever the
        // result code, so the do-not-disturb label re-reads its text.
        if (requestCode == this.requestCode) {
            findViewById<RecyclerView>(R.id.settingList).adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Each call builds a new event object; nothing is kept between calls.
     */
    private fun reminderEvent(): NotificationReminderEvent {
        return NotificationReminderEvent()
    }

    // Handles a return from the notification access screen
    private fun handleIntent(newIntent: Intent) {
        // Only the sourceReturn code triggers anything; other intents are ignored here.
        if (newIntent.getIntExtra(extraKey(), 0) == sourceReturn()) {
            reminderEvent().logClose()
            // Access was just granted, so the feature is switched on and the pending-permission
            // flag is cleared, which keeps refreshAccessState from handling the return a second
            // time.
            NotificationSettings.setNotificationFlashEnabled(true)
            NotificationSettings.setGotoPermission(false)
            setListEnabled(true)
            // The tutorial mask is shown at most once, because the shown flag is set before it is
            // displayed.
            if (!NotificationSettings.isManagerTutorialShown) {
                NotificationSettings.markManagerTutorialShown()
                // The 200 ms delay gives the list time to lay out, since setMaskShown reads the
                // height of the first row, which is null before layout.
                handler.postDelayed(object: Runnable {
                    override fun run() {
                        setMaskShown(true)
                    }

                }, 200)
                NotificationSettings.setGotoPermission(false)
            }
        }
    }

    /**
     * Disabling a RecyclerView does not block item clicks, so each item's click handler also
     * checks isEnabled; the 0.3 alpha only dims the list.
     */
    private fun setListEnabled(enabled: Boolean) {
        findViewById<RecyclerView>(R.id.settingList).setEnabled(enabled)
        findViewById<RecyclerView>(R.id.settingList).isClickable = enabled
        findViewById<RecyclerView>(R.id.settingList).alpha = (if (enabled) 1.0f else 0.3f)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun buildItems(adapter: NotificationSettingAdapter) {
        // Items are listed in the order they are added (app management, frequency, power mode, do
        // not disturb), each with its own numeric id. This item's state text is always the fixed
        // "select" string.
        adapter.items.add(SettingItem(704, R.mipmap.ic_keyboard_arrow, R.string.noti_reminder_app_management, R.string.noti_reminder_subtitle).setStateProvider(object: SettingItem.StateProvider {
            override fun getState(): String {
                return getString(R.string.noti_reminder_select)
            }

        }).setClickListener(object: SettingItem.ClickListener {
            override fun onClick() {
                // Every item ignores taps while the list is disabled, that is, while the master
                // toggle is off.
                if (findViewById<RecyclerView>(R.id.settingList).isEnabled) {
                    pendingToggle = true
                    // Marked as navigating away so the pause caused by opening the management
                    // screen is not reported.
                    navigatingAway = true
                    startActivity(AppNotificationManagementActivity::class.java)
                    overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_none)
                }
            }

        }))
        // The frequency label comes from FrequencyLabelProvider, which reads the stored value each
        // time the row binds, so rebinding after a choice shows the new text.
        adapter.items.add(SettingItem(701, 0, R.string.noti_reminder_flash_frequency, 0).setStateProvider(FrequencyLabelProvider()).setClickListener(object: SettingItem.ClickListener {
            override fun onClick() {
                if (findViewById<RecyclerView>(R.id.settingList).isEnabled) {
                    pendingToggle = true
                    showFrequencyDialog()
                }
            }

        }))
        adapter.items.add(SettingItem(702, 0, R.string.fl_coming_call_notify_power_control, R.string.noti_reminder_power_mode_desc).setStateProvider(PowerModeLabelProvider()).setClickListener(object: SettingItem.ClickListener {
            override fun onClick() {
                if (findViewById<RecyclerView>(R.id.settingList).isEnabled) {
                    pendingToggle = true
                    showPowerModeDialog()
                }
            }

        }))
        // Opened for a result with requestCode 1001, so onActivityResult can rebind the list and
        // refresh the do-not-disturb time text.
        adapter.items.add(SettingItem(703, 0, R.string.fl_coming_call_notify_do_not_disturb, R.string.noti_reminder_do_not_disturb_desc).setStateProvider(DoNotDisturbLabelProvider()).setClickListener(object: SettingItem.ClickListener {
            override fun onClick() {
                if (findViewById<RecyclerView>(R.id.settingList).isEnabled) {
                    pendingToggle = true
                    navigatingAway = true
                    val intent = DontDisturbActivity.createIntent(this@NotificationAlertSettingActivity, DontDisturbActivity.modeTimeRange)
                    startActivityForResult(intent, requestCode)
                    overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_none)
                }
            }

        }))
    }

    private fun createDialogBuilder(): MaterialDialog.Builder {
        // Every dialog shares these colours, centred title and upper-cased back and OK buttons; a
        // caller that sets positiveText again replaces the OK label.
        return MaterialDialog.Builder(this).choiceWidgetColor(resources.getColorStateList(R.drawable.choice_color_state)).
                itemsColorRes(R.color.app_white).titleColorRes(R.color.app_white).negativeColorRes(R.color.white).
                positiveColorRes(R.color.lime).backgroundColorRes(R.color.dark_slate_gray).titleGravity(GravityEnum.CENTER).negativeText(getString(R.string.fl_back).uppercase()).positiveText(getString(R.string.fl_ok).uppercase())
    }

    private fun showFrequencyDialog() {
        // The stored index preselects the matching radio item, so it must fall inside the labels
        // list.
        val selected = NotificationSettings.getFlashFrequencyIndex()
        val labels = NotificationSettings.getFlashFrequencyLabels()
        val frequencyDialog = createDialogBuilder().title(R.string.noti_reminder_flash_frequency).
                items(labels).itemsCallbackSingleChoice(selected, object: MaterialDialog.ListCallbackSingleChoice {
            override fun onSelection(dialog: MaterialDialog, view: View, which: Int, text: CharSequence): Boolean {
                // which indexes getFlashFrequencyOptions, so that list must stay parallel to
                // getFlashFrequencyLabels and to the index from getFlashFrequencyIndex.
                NotificationSettings.setFlashFrequency(NotificationSettings.getFlashFrequencyOptions()[which])
                // Rebinding the whole list makes FrequencyLabelProvider return the newly stored
                // text.
                findViewById<RecyclerView>(R.id.settingList).adapter?.notifyDataSetChanged()
                return true
            }

        }).build()
        frequencyDialog.show()
    }

    private fun showPowerModeDialog() {
        val selected = NotificationSettings.getBatteryThresholdIndex()
        val labels = NotificationSettings.getBatteryThresholdLabels()
        val powerModeDialog = createDialogBuilder().title(R.string.noti_reminder_power_mode_desc).
                items(labels).itemsCallbackSingleChoice(selected, object: MaterialDialog.ListCallbackSingleChoice {
            override fun onSelection(dialog: MaterialDialog, view: View, which: Int, text: CharSequence): Boolean {
                // which indexes getBatteryThresholdOptions, so that list must stay parallel to
                // getBatteryThresholdLabels and to the index from getBatteryThresholdIndex.
                NotificationSettings.setBatteryThreshold(NotificationSettings.getBatteryThresholdOptions()[which])
                // Rebinding the whole list makes PowerModeLabelProvider return the newly stored
                // threshold text.
                findViewById<RecyclerView>(R.id.settingList).adapter?.notifyDataSetChanged()
                return true
            }

        }).build()
        powerModeDialog.show()
    }

    private fun showAccessErrorDialog() {
        // Replaces the shared OK label with the access action and adds a "later" button; the
        // positive action starts the same access flow as the toggle row, and the analytics codes
        // are 4 for the action and 5 for later.
        dialog = createDialogBuilder().title(R.string.noti_reminder_access_error).
                content(R.string.noti_reminder_access_error_desc).contentColorRes(R.color.app_white).positiveText(getString(R.string.noti_reminder_access_action).uppercase()).
                onPositive(object: MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        openNotificationAccess()
                        reminderEvent().logPageAction(4)
                    }
                }).negativeText(getString(R.string.fl_later).uppercase()).onNegative(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        reminderEvent().logPageAction(5)
                    }
                }).build()
        // Logged as page-open code 2, which separates the error dialog from the screen itself
        // (code 1 in onCreate).
        dialog!!.show()
        reminderEvent().logPageOpen(2)
    }

    private fun startBeamAnimation() {
        // Clears any running cycle and pending post first, so repeated calls never run two loops
        // at once.
        stopBeamAnimation()
        val beamAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.phoneBeam),"alpha",0.0f, 1.0f)
        beamAnimator.setDuration(400)
        beamAnimator.setRepeatMode(ValueAnimator.REVERSE)
        // Repeat count 5 means six 400 ms passes, 2400 ms in all; with REVERSE, the sixth pass
        // runs backwards, so the beam ends at alpha 0.
        beamAnimator.setRepeatCount(5)
        // Each translation target is 34 passed through ScreenUtils.dpToPx; each one-value animator
        // starts from the view's translation at the moment it begins.
        val distance = 1.0f * ScreenUtils.dpToPx(34.0f)
        val up = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.phoneNotificaiton), "translationY", 1.0f * distance)
        up.setInterpolator(DecelerateInterpolator(2.0f))
        up.setDuration(700)
        val down = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.phoneNotificaiton), "translationY", -1.0f * distance)
        down.setInterpolator(DecelerateInterpolator(2.0f))
        down.setDuration(700)
        notifyAnimator = AnimatorSet()
        // One cycle moves the notification icon toward +distance in 700 ms, blinks the beam for
        // 2400 ms, then moves toward -distance in 700 ms: 3800 ms, followed by the 300 ms gap.
        notifyAnimator!!.playSequentially(up, beamAnimator, down)
        notifyAnimator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            // Android also calls onAnimationEnd after a cancel, so this re-post fires on cancel as
            // well; stopBeamAnimation removes it again afterwards.
            override fun onAnimationEnd(animation: Animator) {
                handler.postDelayed(beamRunnable,300)
            }

            // Resets the icon and beam so that a stopped cycle does not leave them mid-move or
            // half visible.
            override fun onAnimationCancel(animation: Animator) {
                findViewById<ImageView>(R.id.phoneNotificaiton).translationY = 0.0f
                findViewById<View>(R.id.phoneBeam).alpha = 0.0f
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        notifyAnimator!!.start()
    }

    private fun stopBeamAnimation() {
        // When no set is running, the method only clears the field and the pending post.
        if (notifyAnimator != null && notifyAnimator!!.isRunning()) {
            notifyAnimator!!.cancel()
        }
        notifyAnimator = null
        // This must come after cancel(), because cancelling triggers onAnimationEnd, which posts
        // beamRunnable again.
        handler.removeCallbacks(beamRunnable)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, R.anim.activity_close_exit)
    }

    /**
     * Two cases. If the feature is on but listener access is gone, the feature is switched off,
     * the error dialog is shown and a pending-permission flag is set. If that flag is set and the
     * feature is off, a granted access finishes the return flow, and a missing one shows the error
     * dialog again.
     */
    private fun refreshAccessState() {
        if (NotificationSettings.isNotificationFlashEnabled() && !NotificationAccess.isListenerEnabled(this)) {
            NotificationSettings.setNotificationFlashEnabled(false)
            showAccessErrorDialog()
            NotificationSettings.setGotoPermission(true)
        } else if (NotificationSettings.isGotoPermission && !NotificationSettings.isNotificationFlashEnabled()) {
            // This covers a user who grants access and comes back without the watcher's relaunch:
            // a synthetic sourceReturn intent runs the same enabling path.
            if (NotificationAccess.isListenerEnabled(this)) {
                val intent = Intent()
                intent.putExtra(extraKey(), sourceReturn())
                handleIntent(intent)
                NotificationSettings.setGotoPermission(false)
            } else {
                showAccessErrorDialog()
            }
        }
    }

    /**
     * Setting navigatingAway skips analytics for the pause caused by leaving for system settings.
     */
    private fun openNotificationAccess() {
        navigatingAway = true
        NotificationAccessSettings.openNotificationSettings(this)
        // Brings this screen back once notification access has been granted
        val startIntent = Intent(this, NotificationAlertSettingActivity::class.java)
        startIntent.putExtra(extraKey(), sourceReturn())
        startIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
        startIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        PermissionWatcher.get(this).start(NotificationChecker(), IntentLauncher(), startIntent)
        // Setting the flag lets refreshAccessState finish or retry the flow on the next resume,
        // even if the watcher never relaunches this screen.
        NotificationSettings.setGotoPermission(true)
    }

    /**
     * These providers are nested rather than inner classes, so they keep no reference to the
     * activity; each reads the current stored text on every call.
     */
    class FrequencyLabelProvider: SettingItem.StateProvider {
        override fun getState(): String {
            return NotificationSettings.getFlashFrequencyText()
        }
    }

    class PowerModeLabelProvider: SettingItem.StateProvider {
        override fun getState(): String {
            return NotificationSettings.getBatteryThresholdText()
        }
    }

    class DoNotDisturbLabelProvider: SettingItem.StateProvider {
        override fun getState(): String {
            return NotificationSettings.getDontDisturbTimeText()
        }
    }

    /**
     * Showing forces all three mask views visible at full alpha and arms the 5000 ms auto-hide;
     * hiding fades them to 0 and then sets them to GONE. The animated flag only picks the fade
     * length: 500 ms when true, 1000 ms when false.
     */
    private fun setMaskShown(shown: Boolean, animated: Boolean = true) {
        if (shown) {
            // Before the list's first layout there is no child 0, and the bottom mask keeps its
            // previous top margin.
            if (findViewById<RecyclerView>(R.id.settingList).getChildAt(0) != null) {
                Logger.log("Test","View height = ${findViewById<RecyclerView>(R.id.settingList).getChildAt(0).height}")
                val lp = findViewById<View>(R.id.mask_bottom).layoutParams
                (lp as ConstraintLayout.LayoutParams).topMargin = findViewById<RecyclerView>(R.id.settingList).getChildAt(0).height
            }
            findViewById<View>(R.id.mask_title).visibility = View.VISIBLE
            findViewById<View>(R.id.mask_top).visibility = View.VISIBLE
            findViewById<View>(R.id.mask_bottom).visibility = View.VISIBLE
            // Alpha is reset because a previous hide leaves the views at alpha 0.
            findViewById<View>(R.id.mask_top).alpha =  1.0f
            findViewById<View>(R.id.mask_title).alpha =  1.0f
            findViewById<View>(R.id.mask_bottom).alpha =  1.0f
            // A tap on any of the three mask pieces dismisses the whole mask with the 500 ms fade.
            findViewById<View>(R.id.mask_top).setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    setMaskShown(false,true)
                }
            })
            findViewById<View>(R.id.mask_bottom).setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    setMaskShown(false,true)
                }
            })
            findViewById<View>(R.id.mask_title).setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    setMaskShown(false,true)
                }
            })
            // The list is scrolled to the top so that the row whose height set the margin is the
            // one next to the mask.
            findViewById<RecyclerView>(R.id.settingList).scrollToPosition(0)
            // Hide the mask automatically after a while
            handler.postDelayed(maskTimeoutRunnable, 5000)

        } else {
            // Removing the timeout first keeps a tap-triggered hide from being followed by a
            // second fade 5000 ms after showing.
            handler.removeCallbacks(maskTimeoutRunnable)
            // Clearing the click listeners stops taps during the fade from starting another hide.
            findViewById<View>(R.id.mask_top).setOnClickListener(null)
            findViewById<View>(R.id.mask_bottom).setOnClickListener(null)
            findViewById<View>(R.id.mask_title).setOnClickListener(null)
            // Only views that are not GONE count as shown; INVISIBLE counts as shown, and when all
            // three are GONE no animator is created.
            if (findViewById<View>(R.id.mask_bottom).visibility != View.GONE ||
                    findViewById<View>(R.id.mask_top).visibility != View.GONE ||
                    findViewById<View>(R.id.mask_title).visibility != View.GONE) {
                maskAnimator = ValueAnimator.ofFloat(1.0f, 0.0f)
                // For example, animated=false from the timeout fades over 1000 ms, while a tap or
                // onPause fades over 500 ms.
                maskAnimator!!.setDuration(if (animated) 500L else 1000L)
                maskAnimator!!.setInterpolator(LinearInterpolator())
                maskAnimator!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        val alpha = animation.getAnimatedValue() as Float
                        findViewById<View>(R.id.mask_top).alpha = alpha
                        findViewById<View>(R.id.mask_title).alpha = alpha
                        findViewById<View>(R.id.mask_bottom).alpha = alpha
                    }
                })
                maskAnimator!!.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    // The end and cancel handlers do the same thing, so the mask always ends up
                    // GONE, whether the fade completes or is cut short.
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<View>(R.id.mask_top).visibility = View.GONE
                        findViewById<View>(R.id.mask_bottom).visibility = View.GONE
                        findViewById<View>(R.id.mask_title).visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        findViewById<View>(R.id.mask_top).visibility = View.GONE
                        findViewById<View>(R.id.mask_bottom).visibility = View.GONE
                        findViewById<View>(R.id.mask_title).visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                maskAnimator!!.start()


            }

        }
    }
}
