package flashlight.enlight.ui

import android.support.v7.app.AppCompatActivity
import android.view.View
import flashlight.enlight.LumosApplication
import info.commonutils.log.Logger
import java.util.concurrent.atomic.AtomicInteger

open class LumosBaseActivity : AppCompatActivity() {

    override fun onStart() {
        // The first Activity to start with the app not yet initialized starts the torch; later
        // starts only mark a configuration change.
        if (!isAppInitialized) {
            isAppInitialized = true
            isChangingConfig = false
            startTorch()
        } else {
            isChangingConfig = true
        }
        isInForeground = true
        // The counter is raised before super.onStart() so the count already includes this Activity
        // while it starts.
        activeCount.incrementAndGet()
        Logger.log("LumosBaseActivity", "onStart activeCount = " + activeCount.get())
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // The counter is lowered before the check below, so a count of 0 means this was the last
        // started Activity.
        activeCount.decrementAndGet()
        Logger.log("LumosBaseActivity", "onStop activeCount = " + activeCount.get())
        Logger.log("LumosBaseActivity", "onStop $this")
        // The torch is stopped only when no Activity remains started and this stop is not a
        // configuration change in the foreground Activity.
        if (isInForeground && isChangingConfig || activeCount.get() > 0) {
        } else {
            isAppInitialized = false
            stopTorch()
        }
        isInForeground = false
    }

    /**
     * Looks a view up by id; subclasses may cache the result.
     */
    open fun findCachedView(id: Int): View? = findViewById(id)

    fun startTorch() {
        LumosApplication.getApplication().reset()
    }


    fun stopTorch() {
        LumosApplication.getApplication().notifyCallback()
    }

    companion object {

        var isAppInitialized = false //set on the first started Activity, cleared when no Activity is started any more
        var isInForeground = false //if current Activity is in foreground
        var isChangingConfig = false //set when an Activity starts while the app is already initialized

        val activeCount = AtomicInteger(0) //Activity's onStart() plus 1, onStop() minus 1
    }


}
