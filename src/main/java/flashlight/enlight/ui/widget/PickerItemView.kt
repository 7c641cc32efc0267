/*
 * A picker row that restyles and slides its mode label and indicator as it becomes, or stops
 * being, the centred item. Both child views are looked up in onFinishInflate. setActive therefore
 * relies on inflation having finished, otherwise its non-null assertions throw.
 */
package flashlight.enlight.ui.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import flashlight.enlight.R

class PickerItemView : RelativeLayout {
    private var indicator: ImageView? = null
    private var modeText: TextView? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        indicator = findViewById(R.id.indicator)
        modeText = findViewById(R.id.tvMode)
    }

    fun setActive(active: Boolean) {
        if (active) {
            modeText!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f)
            modeText!!.alpha = 1.0f
        } else {
            modeText!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f)
            modeText!!.alpha = 0.3f
        }
        animateViews(modeText!!, indicator!!, active)
    }

    fun animateViews(textView: View, imageView: View, active: Boolean) {
        // Active moves the label down 14 px over 200 ms; inactive returns it to 0 over 100 ms.
        val objectAnimator = ObjectAnimator.ofFloat(textView, "translationY", if (active) 14f else 0f)
        val tx = textView.translationX

        objectAnimator.duration = (if (active) 200 else 100).toLong()
        objectAnimator.start()

        val height = imageView.height

        // Uses the indicator's current laid-out height. For a 40 px indicator, active raises it to
        // -40 and inactive lowers it to 20. Before layout, the height is 0 and both targets become
        // 0.
        val objectAnimator2 = ObjectAnimator.ofFloat(imageView, "translationY", if (active) (-height).toFloat() + 0f else height / 2f)

        objectAnimator2.duration = (if (active) 200 else 100).toLong()
        objectAnimator2.start()
    }
}
