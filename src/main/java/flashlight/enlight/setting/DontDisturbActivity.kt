/*
 * Lets the user turn a do-not-disturb window on or off and pick its start and end hours, for one
 * of two settings stores chosen by the launching intent. createIntent puts the mode under the
 * extra key, and onCreate reads it back. onCreate then connects the same toggle, time labels and
 * row clicks either to NotificationSettings (mode 1) or to RingFlashSettings (mode 2). Toggling
 * saves right away and dims and disables both time rows through setTimeControlsEnabled. Tapping a
 * row opens a 24-hour picker and saves only the hour that was picked.
 */
package flashlight.enlight.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import flashlight.enlight.R
import flashlight.enlight.settings.NotificationSettings
import flashlight.enlight.settings.RingFlashSettings

class DontDisturbActivity : AppCompatActivity(){

    /**
     * Set once from the launching intent; 0 means no recognised mode.
     */
    private var mode: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dont_disturb)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setTitle(R.string.fl_coming_call_notify_do_not_disturb)

        val actionBar = supportActionBar
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setDisplayUseLogoEnabled(true)
        // If the extra is missing, the default 0 is used.
        mode = intent.getIntExtra(extraKey, 0)

        // Any value other than 1 or 2, including the 0 from a missing extra, runs neither setup,
        // so the toggle and rows get no listeners and keep the values from the layout.
        when(mode) {
            modeTimeRange -> setupTimeMode()
            modeAllDay -> setupSwitchMode()
        }

    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun setupTimeMode() {
        findViewById<ToggleButton>(R.id.toggleButton).isChecked = NotificationSettings.isDontDisturb()
        // Saves the new state as soon as it changes, so there is no separate save step when
        // leaving the screen.
        findViewById<ToggleButton>(R.id.toggleButton).setOnCheckedChangeListener { _, checked ->
            NotificationSettings.setDontDisturb(checked)
            setTimeControlsEnabled(findViewById<ToggleButton>(R.id.toggleButton).isChecked)
        }
        // Applies the full or dimmed look for the stored value before the user touches anything.
        setTimeControlsEnabled(findViewById<ToggleButton>(R.id.toggleButton).isChecked)
        findViewById<TextView>(R.id.beginTime).text = NotificationSettings.formatHour(NotificationSettings.getDontDisturbStartTime())
        findViewById<TextView>(R.id.endTime).text = NotificationSettings.formatHour(NotificationSettings.getDontDisturbEndTime())
        findViewById<RelativeLayout>(R.id.beginTimeLayout).setOnClickListener {
            // The picker opens only while the stored flag is on, whatever the row's enabled state
            // is.
            if (NotificationSettings.isDontDisturb()) {
                // The picker opens at the stored hour with minute 0 in 24-hour mode. Only
                // hourOfDay is saved, so choosing 22:30 stores 22 and the label shows
                // formatHour(22).
                val tpd = TimePickerDialog.newInstance(object : TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(view: TimePickerDialog, hourOfDay: Int, minute: Int,
                                         second: Int) {
                        NotificationSettings.setDontDisturbStartTime(hourOfDay)
                        findViewById<TextView>(R.id.beginTime).text = NotificationSettings.formatHour(hourOfDay)
                    }
                }, NotificationSettings.getDontDisturbStartTime(), 0, true)

                // Turns off the picker's haptic feedback when a value is chosen.
                tpd.vibrate(false)
                // Shown through the platform fragmentManager under a fixed tag; the end-time row
                // uses the same tag.
                tpd.show(fragmentManager, "TimePickerDialog")
            }
        }

        findViewById<RelativeLayout>(R.id.endTimeLayout).setOnClickListener {
            if (NotificationSettings.isDontDisturb()) {
                val tpd = TimePickerDialog.newInstance(object : TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(view: TimePickerDialog, hourOfDay: Int, minute: Int,
                                         second: Int) {
                        NotificationSettings.setDontDisturbEndTime(hourOfDay)
                        findViewById<TextView>(R.id.endTime).text = NotificationSettings.formatHour(hourOfDay)
                    }
                }, NotificationSettings.getDontDisturbEndTime(), 0, true)

                tpd.vibrate(false)
                tpd.show(fragmentManager, "TimePickerDialog")
            }
        }
    }

    /**
     * Wired the same way as setupTimeMode, except that every read and write goes to
     * RingFlashSettings, whose accessors use the names Start and End instead of StartTime and
     * EndTime.
     */
    private fun setupSwitchMode() {
        findViewById<ToggleButton>(R.id.toggleButton).isChecked = RingFlashSettings.isDontDisturb()
        findViewById<ToggleButton>(R.id.toggleButton).setOnCheckedChangeListener { _, checked ->
            RingFlashSettings.setDontDisturb(checked)
            setTimeControlsEnabled(findViewById<ToggleButton>(R.id.toggleButton).isChecked)
        }
        setTimeControlsEnabled(findViewById<ToggleButton>(R.id.toggleButton).isChecked)
        findViewById<TextView>(R.id.beginTime).text = RingFlashSettings.formatHour(RingFlashSettings.getDontDisturbStart())
        findViewById<TextView>(R.id.endTime).text = RingFlashSettings.formatHour(RingFlashSettings.getDontDisturbEnd())
        findViewById<RelativeLayout>(R.id.beginTimeLayout).setOnClickListener {
            if (RingFlashSettings.isDontDisturb()) {
                val tpd = TimePickerDialog.newInstance(object : TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(view: TimePickerDialog, hourOfDay: Int, minute: Int,
                                         second: Int) {
                        RingFlashSettings.setDontDisturbStart(hourOfDay)
                        findViewById<TextView>(R.id.beginTime).text = RingFlashSettings.formatHour(hourOfDay)
                    }
                }, RingFlashSettings.getDontDisturbStart(), 0, true)

                tpd.vibrate(false)
                tpd.show(fragmentManager, "TimePickerDialog")
            }
        }

        findViewById<RelativeLayout>(R.id.endTimeLayout).setOnClickListener {
            if (RingFlashSettings.isDontDisturb()) {
                val tpd = TimePickerDialog.newInstance(object : TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(view: TimePickerDialog, hourOfDay: Int, minute: Int,
                                         second: Int) {
                        RingFlashSettings.setDontDisturbEnd(hourOfDay)
                        findViewById<TextView>(R.id.endTime).text = RingFlashSettings.formatHour(hourOfDay)
                    }
                }, RingFlashSettings.getDontDisturbEnd(), 0, true)

                tpd.vibrate(false)
                tpd.show(fragmentManager, "TimePickerDialog")
            }
        }
    }

    /**
     * true gives alpha 1 and enabled rows; false gives alpha 0.4 and disabled rows. Both the begin
     * and end rows always change together.
     */
    private fun setTimeControlsEnabled(isEnabled: Boolean) {
        val alpha = if (isEnabled) 1f else 0.4f
        findViewById<RelativeLayout>(R.id.beginTimeLayout).alpha = alpha
        findViewById<RelativeLayout>(R.id.endTimeLayout).alpha = alpha
        findViewById<RelativeLayout>(R.id.beginTimeLayout).isEnabled = isEnabled
        findViewById<RelativeLayout>(R.id.endTimeLayout).isEnabled = isEnabled
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // An enter animation of 0 means the screen being returned to has no animation, while this
        // one leaves with activity_close_exit.
        overridePendingTransition(0, R.anim.activity_close_exit)
    }

    companion object {
        /**
         * Name of the intent extra that createIntent writes the mode to and onCreate reads it
         * from.
         */
        private val extraKey = "from"
        fun getExtraKey() : String {
            return extraKey
        }

        /**
         * Mode 1 connects the screen to NotificationSettings and mode 2 to RingFlashSettings.
         * Callers should pass one of these to createIntent.
         */
        val modeTimeRange = 1
        val modeAllDay = 2

        /**
         * Builds an explicit intent for this activity that carries the mode under the extra key.
         * For example, createIntent(ctx, modeAllDay) opens the RingFlashSettings variant.
         */
        fun createIntent(ctx : Context, mode: Int) : Intent {
            val intent = Intent(ctx, DontDisturbActivity::class.java)
            intent.putExtra(getExtraKey(), mode)
            return intent
        }
    }
}
