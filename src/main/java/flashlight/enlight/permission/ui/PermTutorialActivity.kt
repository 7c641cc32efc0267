/*
 * Shows a permission tutorial screen that closes on its own six seconds after resuming, or at once
 * when the background or Back is tapped. An automatic close uses the slower exit animation and a
 * tap or Back uses the faster one. finishTutorial cancels any pending timer in both cases.
 */
package flashlight.enlight.permission.ui

import android.os.Bundle
import android.os.Handler
import android.view.View
import flashlight.enlight.R
import flashlight.enlight.ui.LumosBaseActivity

class PermTutorialActivity : LumosBaseActivity() {
    private val handler = Handler()
    private val autoCloseDelayMs = 6000L
    private val autoCloseRunnable = Runnable { finishTutorial(true) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission_tutorial)

        findCachedView(R.id.empty_bg)!!.setOnClickListener {
            finishTutorial(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // The countdown is posted on resume, not on create.
        handler.postDelayed(autoCloseRunnable, autoCloseDelayMs)
    }

    private fun finishTutorial(animation: Boolean) {
        finish()
        handler.removeCallbacks(autoCloseRunnable)
        if (animation) {
            overridePendingTransition(0, R.anim.tutorial_close_slower)
        } else {
            overridePendingTransition(0, R.anim.tutorial_close_faster)
        }
    }

    override fun onBackPressed() {
        finishTutorial(false)
    }

    /*
    Cache for initializing views
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * A lookup that returns null is stored as null, which reads as a miss, so it is looked up
     * again on the next call.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var v = viewCache!![id]
        if (v == null) {
            v = findViewById(id)
            viewCache!![id] = v
        }
        return v
    }
}
