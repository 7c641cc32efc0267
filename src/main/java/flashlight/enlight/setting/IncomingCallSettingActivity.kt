/*
 * Lets the user configure the flash alert for incoming calls. A toggle writes the enabled flag to
 * RingFlashSettings and enables or dims the setting list. Four rows take their right-hand text
 * from small providers that read RingFlashSettings live. Their clicks open single-choice dialogs,
 * or a do-not-disturb screen for a result, and each saved change calls notifyDataSetChanged so the
 * rows re-read their text. The mode dialog previews each option on the light through LumosManager
 * and switches it off when dismissed. Blinking icon animations start in onCreate and are cancelled
 * in onDestroy, and onPause reports toggleState and source as an analytics event.
 */
package flashlight.enlight.setting

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ToggleButton
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import flashlight.enlight.R
import flashlight.enlight.analytics.FlashAlertMapEvent
import flashlight.enlight.control2.LumosManager
import flashlight.enlight.setting.model.SettingItem
import flashlight.enlight.settings.LastActivityTracker
import flashlight.enlight.settings.RingFlashSettings
import flashlight.enlight.ui.LumosBaseActivity
import flashlight.enlight.ui.widget.IconFontTextView
import info.commonutils.ScreenUtils
import info.commonutils.log.Logger

class IncomingCallSettingActivity : LumosBaseActivity() {
    private val tag: String = "IncomingCallSettingActivity"

    /**
     * Read from the intent extra named by extraKey in onCreate, with 0 when the extra is absent;
     * the companion defines 1 and 2 for it. It is attached to the event sent in onPause.
     */
    private var source = 0
    // State code sent with the analytics event in onPause: 4 untouched, 2 switched on, 3 switched off.
    private var toggleState = 4

    /**
     * Index of the mode last previewed on the light. showModeDialog resets it to the stored index
     * so that tapping the already-active mode does not preview it again.
     */
    private var modeIndex = 1
    /**
     * Tags the do-not-disturb launch so onActivityResult can tell its result apart and refresh the
     * rows.
     */
    private val requestCode = 1001
    /**
     * Holds the infinitely repeating animators so onDestroy can cancel them.
     */
    private val iconAnimations = ArrayList<ValueAnimator>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incoming_call_setting)
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        setTitle(R.string.fl_flash_alert)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        val bar = supportActionBar
        if (bar != null) {
            bar!!.setHomeButtonEnabled(true)
        }

        source = intent.getIntExtra(extraKey, 0)

        val layoutManager = LinearLayoutManager(this)
        val adapter = CallSettingAdapter()
        adapter.setContext(this)
        addSettingItems(adapter)
        (findViewById(R.id.settingList) as RecyclerView).layoutManager = layoutManager
        (findViewById(R.id.settingList) as RecyclerView).adapter = adapter

        (findViewById(R.id.incomingCallToggleButton) as ToggleButton).setOnCheckedChangeListener {
            _, isChecked ->
            setListEnabled(isChecked)
            // Persists at once, with no OK step, so leaving the screen keeps whatever the toggle
            // shows.
            RingFlashSettings.setRingFlashEnabled(isChecked)

            toggleState = if (isChecked) 2 else 3
        }

        (findViewById(R.id.midToggleLayout) as RelativeLayout).setOnClickListener { (findViewById(R.id.incomingCallToggleButton) as ToggleButton).toggle() }

        (findViewById(R.id.incomingCallToggleButton) as ToggleButton).isChecked = RingFlashSettings.isRingFlashEnabled()
        // Called directly because setting isChecked above fires the listener only when the state
        // actually changes. If the stored value equals the button's current state, nothing else
        // would apply it to the list.
        setListEnabled(RingFlashSettings.isRingFlashEnabled())

        startIconAnimations()

        // Reset because assigning isChecked above can run the listener and set 2 or 3 even though
        // the user touched nothing.
        toggleState = 4

        // Sent on every onCreate, so a recreated activity reports again.
        FlashAlertMapEvent(1).send()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Repeating animators would otherwise keep running and keep references to the views.
        iconAnimations.forEach { it.cancel() }
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, so leaving and returning several times sends the same toggleState
        // more than once.
        LastActivityTracker.recordLeaveTime()
        val event = FlashAlertMapEvent(toggleState)
        event.setSource(source)
        event.send()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The parameter shadows the property, hence this.requestCode. Any result code refreshes,
        // so the row re-reads its text even if the user backed out.
        if (requestCode == this.requestCode) {
            (findViewById(R.id.settingList) as RecyclerView).adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Disabling the RecyclerView does not block its rows' clicks, so every row listener checks
     * isEnabled itself. Alpha 0.3 only shows the disabled look.
     */
    private fun setListEnabled(enabled: Boolean) {
        (findViewById(R.id.settingList) as RecyclerView).isEnabled = enabled
        (findViewById(R.id.settingList) as RecyclerView).isClickable = enabled
        (findViewById(R.id.settingList) as RecyclerView).alpha = (if (enabled) 1.0f else 0.3f)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Each provider is queried when its row is bound, so it reflects the latest RingFlashSettings
     * value after notifyDataSetChanged.
     */
    internal class DurationTitleProvider : SettingItem.StateProvider {
        override fun getState(): String {
            return RingFlashSettings.getRingDurationText()
        }
    }

    internal class ModeTitleProvider : SettingItem.StateProvider {
        override fun getState(): String {
            return RingFlashSettings.getFlashFrequencyText()
        }
    }

    internal class DndTitleProvider : SettingItem.StateProvider {
        override fun getState(): String {
            return RingFlashSettings.getDontDisturbText()
        }
    }

    internal class PowerControlTitleProvider : SettingItem.StateProvider {
        override fun getState(): String {
            return RingFlashSettings.getBatteryThresholdText()
        }
    }

    private fun addSettingItems(adapter: CallSettingAdapter) {
        // Rows get ids 101 to 104. The last row uses index without incrementing.
        var index = 101
        var item = SettingItem(index++, 0, R.string.fl_coming_call_notify_duration, 0)
                .setStateProvider(DurationTitleProvider())
                .setClickListener(object : SettingItem.ClickListener {
                    override fun onClick() {
                        // The click is ignored while the toggle is off.
                        if ((findViewById(R.id.settingList) as RecyclerView).isEnabled) showDurationDialog()
                    }
                })
        adapter.items.add(item)

        item = SettingItem(index++, 0, R.string.fl_coming_call_notify_mode, 0)
                .setStateProvider(ModeTitleProvider())
                .setClickListener(object : SettingItem.ClickListener {
                    override fun onClick() {
                        if ((findViewById(R.id.settingList) as RecyclerView).isEnabled) showModeDialog()
                    }
                })
        adapter.items.add(item)

        item = SettingItem(index++, 0, R.string.fl_coming_call_notify_power_control, R.string.fl_coming_call_notify_power_control_desc)
                .setStateProvider(PowerControlTitleProvider())
                .setClickListener(object : SettingItem.ClickListener {
                    override fun onClick() {
                        if ((findViewById(R.id.settingList) as RecyclerView).isEnabled) {
                            showPowerControlDialog()
                        }
                    }
                })
        adapter.items.add(item)

        item = SettingItem(index, 0, R.string.fl_coming_call_notify_do_not_disturb, R.string.fl_coming_call_notify_do_not_disturb_desc)
                .setStateProvider(DndTitleProvider())
                .setClickListener(object : SettingItem.ClickListener {
                    override fun onClick() {
                        if ((findViewById(R.id.settingList) as RecyclerView).isEnabled) {
                            // Opens in modeAllDay. The result comes back through onActivityResult
                            // under requestCode 1001.
                            startActivityForResult(DontDisturbActivity.createIntent(this@IncomingCallSettingActivity, DontDisturbActivity.modeAllDay), requestCode)
                            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_none)
                        }
                    }
                })
        adapter.items.add(item)
    }

    /**
     * Shared styling for all three dialogs: white items and title, a lime OK button, and
     * upper-cased button labels.
     */
    private fun createBaseDialog(): MaterialDialog.Builder {
        return MaterialDialog.Builder(this)
                .choiceWidgetColor(resources.getColorStateList(R.drawable.choice_color_state))
                .itemsColorRes(R.color.app_white)
                .titleColorRes(R.color.app_white)
                .negativeColorRes(R.color.white)
                .positiveColorRes(R.color.lime)
                .backgroundColorRes(R.color.dark_slate_gray)
                .titleGravity(GravityEnum.CENTER)
                .negativeText(getString(R.string.fl_back).uppercase())
                .positiveText(getString(R.string.fl_ok).uppercase())
    }

    private fun showDurationDialog() {
        // Stored index pre-selects the radio item. The callback's i is used as a position in the
        // options list, so labels and options must line up one to one.
        val selectedId = RingFlashSettings.getRingDurationIndex()
        val texts = RingFlashSettings.getRingDurationLabels()
        val dialog = createBaseDialog()
        dialog.title(R.string.fl_coming_call_notify_duration)
                .items(texts)
                .itemsCallbackSingleChoice(selectedId) { materialDialog, view, i, charSequence ->
                    RingFlashSettings.setRingDuration(RingFlashSettings.getRingDurationOptions()[i])
                    (findViewById(R.id.settingList) as RecyclerView).adapter?.notifyDataSetChanged()
                    true
                }
                .build()
                .show()
    }

    private fun showModeDialog() {
        val selectedId = RingFlashSettings.getFlashFrequencyIndex()
        val texts = RingFlashSettings.getFlashFrequencyLabels()
        // Ties the preview check below to the stored mode for this opening of the dialog.
        modeIndex = selectedId
        val dialog = createBaseDialog()
        dialog.title(R.string.fl_coming_call_notify_mode)
                .items(texts)
                .itemsCallbackSingleChoice(selectedId) { materialDialog, view, i, charSequence ->
                    if (i != modeIndex) {
                        Logger.debug(tag, "item selected = " + i)
                        // Previews the highlighted mode by its value, as OK then stores it.
                        LumosManager.getInstance()!!.setLevel(RingFlashSettings.getFlashFrequencyOptions()[i])
                        modeIndex = i
                    }
                    true
                }
                .alwaysCallSingleChoiceCallback().onPositive { materialDialog, action ->
                    RingFlashSettings.setFlashFrequency(RingFlashSettings.getFlashFrequencyOptions()[materialDialog.selectedIndex])
                    (findViewById(R.id.settingList) as RecyclerView).adapter?.notifyDataSetChanged()
                    true
                }
                .dismissListener(DismissListener.instance)
                .build()
                .show()
    }

    private fun showPowerControlDialog() {
        val selectedId = RingFlashSettings.getBatteryThresholdIndex()
        val texts = RingFlashSettings.getBatteryThresholdLabels()
        val dialog = createBaseDialog()
        // The title uses the description string, not the row title used elsewhere.
        dialog.title(R.string.fl_coming_call_notify_power_control_desc)
                .items(texts)
                .itemsCallbackSingleChoice(selectedId) { materialDialog, view, i, charSequence ->
                    RingFlashSettings.setBatteryThreshold(RingFlashSettings.getBatteryThresholdOptions()[i])
                    (findViewById(R.id.settingList) as RecyclerView).adapter?.notifyDataSetChanged()
                    // Returning true lets the choice be accepted.
                    true
                }
                .build()
                .show()
    }

    private fun startIconAnimations() {
        // Blinks the beam by fading alpha 0 to 1 and back every 300 ms, repeating until
        // onDestroy cancels it.
        val flashAnimation = ObjectAnimator.ofFloat(findViewById(R.id.phoneBeam) as ImageView, "alpha", 0f, 1f)
        flashAnimation.apply {
            duration = 300
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
        }.start()
        iconAnimations.add(flashAnimation)

        // Given a single value, the animator moves the call icon from its current offset down by
        // 10 dp and back, 500 ms each way.
        val translateAnimation = ObjectAnimator.ofFloat(findViewById(R.id.phoneCall) as IconFontTextView, "translationY", 0f + ScreenUtils.dpToPx(10f))
        translateAnimation.apply {
            duration = 500
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
        }.start()
        iconAnimations.add(translateAnimation)
    }

    public override fun onBackPressed() {
        super.onBackPressed()
        // Plays the close animation when leaving, including through the toolbar up button, which
        // routes here.
        overridePendingTransition(0, R.anim.activity_close_exit)
    }

    private class DismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(dialogInterface: DialogInterface) {
            LumosManager.getInstance()!!.turnOff(10)
        }

        companion object {
            /**
             * One listener object is shared by every mode dialog.
             */
            val instance = DismissListener()
        }
    }

    companion object {
        /**
         * Both createIntent and onCreate read this key. Since it is a var, reassigning it would
         * change both sides together.
         */
        var extraKey = "from"

        var sourceSettings = 1
        var sourceOther = 2

        /**
         * Builds the launch intent carrying value under extraKey, which onCreate stores as source.
         */
        fun createIntent(ctx: Context, value: Int): Intent {
            val intent = Intent(ctx, IncomingCallSettingActivity::class.java)
            intent.putExtra(extraKey, value)
            return intent
        }
    }
}
