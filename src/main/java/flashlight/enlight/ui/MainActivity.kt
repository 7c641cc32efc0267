/*
 * The screen ties user input to LumosManager. onCreate binds the views, installs a torch listener
 * that turns init states into analytics events and an app callback that sends the manager to the
 * background, and wires the buttons. The picker stays inert until its setup reports ready; it then
 * jumps to the stored mode and only after that gets the listener that stores new modes. onStart
 * may light the torch at launch, and onPause records the leave time that decides it.
 */
package flashlight.enlight.ui

import android.os.Bundle
import android.view.View
import com.c.a.DiscreteScrollView
import flashlight.enlight.LumosApplication
import flashlight.enlight.R
import flashlight.enlight.ad.AdSettings
import flashlight.enlight.ad.service.AdCmdIntentService
import flashlight.enlight.analytics.CameraInitErrorEvent
import flashlight.enlight.analytics.MainPageEvent
import flashlight.enlight.analytics.NoTorchEvent
import flashlight.enlight.control2.LumosManager
import flashlight.enlight.launch.startActivity
import flashlight.enlight.qrcode.QRCodeActivity
import flashlight.enlight.setting.SettingActivity
import flashlight.enlight.settings.AutoTurnOnSettings
import flashlight.enlight.settings.FlashModes
import flashlight.enlight.settings.LastActivityTracker
import flashlight.enlight.settings.RedDotSettings
import flashlight.enlight.ui.widget.EnlightConstraintLayout
import flashlight.enlight.ui.widget.FlashModeAdapter
import flashlight.enlight.ui.widget.FlashModePicker
import flashlight.enlight.ui.widget.LargeIconFontTextView
import flashlight.enlight.util.PromoteConfig

/**
 * The main screen: the power control lights the torch (module type 1) in the stored flash mode,
 * the picker below it chooses the mode, and two buttons open the settings and the QR scanner.
 */
class MainActivity : LumosBaseActivity() {

    private lateinit var powerButton: LargeIconFontTextView
    private lateinit var redDot: View
    private lateinit var picker: FlashModePicker

    private val torchListener = object : LumosManager.Listener {
        override fun onInitFinished(state: Int) {
            // 1 is a working torch, 10 a device without one; the screen stays up either way.
            if (state == 10) {
                NoTorchEvent().send()
            } else if (state != 1) {
                CameraInitErrorEvent().send()
            }
        }
    }

    private val modeListener = object : DiscreteScrollView.OnItemChangedListener<FlashModeAdapter.FlashModeViewHolder> {
        override fun onCurrentItemChanged(holder: FlashModeAdapter.FlashModeViewHolder?, position: Int) {
            // The picker's position is mapped by toRealIndex before it indexes the mode list. A
            // mode equal to FlashModes.getMode("0") is skipped entirely: it is not stored, the
            // torch is not restored and no event is sent.
            val index = picker.toRealIndex(position)
            val mode = FlashModes.getModesOrDefault()[index]
            if (mode != FlashModes.getMode("0")) {
                FlashModes.setMode(mode)
                LumosManager.getInstance().restoreTorch()
                MainPageEvent(2, index).send()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        powerButton = findViewById(R.id.powerButton)
        redDot = findViewById(R.id.redDot)
        picker = findViewById(R.id.flashModePicker)

        LumosManager.getInstance().listener = torchListener
        LumosApplication.getApplication().setCallback(object : LumosApplication.Callback {
            override fun onCallback() {
                LumosManager.getInstance().onBackground()
            }
        })

        powerButton.setOnClickListener {
            // isSelected is read after setTorchOn, so the event tells what the control ended up
            // showing: a tap that fails to light the torch sends 2, not 1.
            setTorchOn(!powerButton.isSelected)
            MainPageEvent(1, if (powerButton.isSelected) 1 else 2).send()
        }
        findViewById<View>(R.id.settingButton).setOnClickListener {
            // Clearing the flag here is what lets onResume hide the red dot when the user comes
            // back.
            RedDotSettings.setRedDotFlashAlert(false)
            MainPageEvent(3, 0).send()
            startActivity(SettingActivity::class.java)
        }
        findViewById<View>(R.id.qrButton).setOnClickListener {
            MainPageEvent(4, 0).send()
            startActivity(QRCodeActivity::class.java)
        }

        // Touches wait until the picker has settled on the stored mode.
        val root = findViewById<EnlightConstraintLayout>(R.id.mainRoot)
        root.isEnabled = false
        picker.setupPicker(object : FlashModePicker.ReadyCallback {
            override fun onReady() {
                // The mode listener is attached only after this jump, so moving to the stored
                // index is not taken for a user's choice.
                picker.jumpToPosition(FlashModes.getModeIndex())
                picker.addOnItemChangedListener(modeListener)
                root.isEnabled = true
            }
        })
        PromoteConfig.syncConfig(this)
        // Posting on the root runs the ad load on the main thread once AdSettings' delay has
        // passed.
        root.postDelayed({ AdCmdIntentService.startLoadAdService(this) }, AdSettings.getDelayLoadDuration())
    }

    override fun onBackPressed() {
        // The show-ad service is started before super, which closes the screen.
        AdCmdIntentService.startShowAdService(this)
        super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on each return to the screen; the recent-leave check, fed by onPause, keeps
        // a quick return from lighting the torch again.
        if (AutoTurnOnSettings.isAutoTurnOnWhenLaunch() && !LastActivityTracker.wasLeftRecently()) {
            setTorchOn(true)
        }
    }

    override fun onResume() {
        super.onResume()
        redDot.visibility = if (RedDotSettings.isRedDotFlashAlert()) View.VISIBLE else View.GONE
    }

    override fun onPause() {
        super.onPause()
        LastActivityTracker.recordLeaveTime()
    }

    /**
     * Both branches act on module type 1, the torch. The control's state is then read back from
     * the module count rather than taken from on.
     */
    private fun setTorchOn(on: Boolean) {
        if (on) {
            LumosManager.getInstance().turnOn(1)
        } else {
            LumosManager.getInstance().turnOff(1)
        }
        // A torch that fails to light drops its module at once, so the control shows what is lit.
        powerButton.isSelected = on && LumosManager.getInstance().getModuleCount() > 0
    }
}
