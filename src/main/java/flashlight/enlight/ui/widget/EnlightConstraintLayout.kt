/*
 * A ConstraintLayout that, while disabled, intercepts every touch event and reports it as
 * consumed, so no child receives or reacts to touches. While enabled, both interception and
 * handling fall through unchanged to ConstraintLayout's normal behaviour.
 */
package flashlight.enlight.ui.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.MotionEvent

class EnlightConstraintLayout : ConstraintLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (isEnabled) {
            return super.onInterceptTouchEvent(ev)
        }
        return true
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (isEnabled) {
            return super.onTouchEvent(ev)
        }
        return true
    }
}
