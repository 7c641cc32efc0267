package app.commonutils.rate

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import info.commonutils.R

/**
 * @Description: dialog for rating app
 */

class RateDialog(builder: RateBuilder) : Dialog(builder.context, R.style.RATE_DG_common) {
    /**
     * Entry point for callers: createBuilder(context).setLevelTexts(...).create().
     */
    companion object RateDialogFactory {
        fun createBuilder(context: Context): RateBuilder {
            return RateBuilder(context)
        }
    }

    var builder: RateBuilder? = builder
        private set

    /**
     * Builds the whole view during construction from the builder's current values.
     */
    init {
        val contentView = View.inflate(context, R.layout.common_rate_dg, null)
        contentView?.let {
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            // Eight radii, an x and y pair for each of the four corners, so all corners get the
            // same cornerRadius.
            drawable.cornerRadii = floatArrayOf(
                    builder.cornerRadius,
                    builder.cornerRadius,
                    builder.cornerRadius,
                    builder.cornerRadius,
                    builder.cornerRadius,
                    builder.cornerRadius,
                    builder.cornerRadius,
                    builder.cornerRadius)//边框角
            drawable.setColor(builder.backgroundColor)
            (it.findViewById(R.id.rate_frame_layout) as View).setBackgroundDrawable(drawable)
            var rateView = it.findViewById(R.id.rate_view) as RateView
            // Gives the rate view the dialog background color so its rectangles match the frame.
            rateView.setRectColor(builder.backgroundColor)
            rateView.playFillAnimation()
            // Swaps title, subtitle and button text for ratings 1 to 5; any other rating leaves
            // the current texts in place, so level zero is shown only before the first change.
            rateView.setOnRateChangedListener(object : RateView.OnRateChangedListener {
                override fun onRateChanged(rate: Int) {
                    val titleText = it.findViewById(R.id.rate_dg_title) as TextView
                    val subtitlelText = it.findViewById(R.id.rate_dg_subtitle) as TextView
                    val btnText = it.findViewById(R.id.rate_dg_btn) as TextView
                    // Each call to setText with a level field left at 0 passes resource id 0.
                    when (rate) {
                        1 -> {
                            titleText.setText(builder.levelOneTitle)
                            subtitlelText.setText(builder.levelOneSubtitle)
                            btnText.setText(builder.levelOneButton)
                        }
                        2 -> {
                            titleText.setText(builder.levelTwoTitle)
                            subtitlelText.setText(builder.levelTwoSubtitle)
                            btnText.setText(builder.levelTwoButton)
                        }
                        3 -> {
                            titleText.setText(builder.levelThreeTitle)
                            subtitlelText.setText(builder.levelThreeSubtitle)
                            btnText.setText(builder.levelThreeButton)
                        }
                        4 -> {
                            titleText.setText(builder.levelFourTitle)
                            subtitlelText.setText(builder.levelFourSubtitle)
                            btnText.setText(builder.levelFourButton)
                        }
                        5 -> {
                            titleText.setText(builder.levelFiveTitle)
                            subtitlelText.setText(builder.levelFiveSubtitle)
                            btnText.setText(builder.levelFiveButton)
                        }
                    }
                }
            })
            (it.findViewById(R.id.rate_dg_title) as TextView).setText(builder.levelZeroTitle)
            (it.findViewById(R.id.rate_dg_subtitle) as TextView).setText(builder.levelZeroSubtitle)
            (it.findViewById(R.id.rate_dg_btn) as TextView).let {
                // buttonTextColor is a resource id, so it is resolved here into a color state
                // list.
                it.setTextColor(it.context.resources.getColorStateList(builder.buttonTextColor))
                it.setText(builder.levelZeroButton)
                it.setBackgroundDrawable(builder.buttonBackground)
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Reports whatever star count the rate view holds at click time; the
                        // dialog itself is not dismissed here.
                        builder.listener?.onRateChanged((contentView.findViewById(R.id.rate_view) as RateView).getStarNum())
                    }
                })
            }
        }
        // Runs after all wiring so the dialog shows the fully configured view.
        setContentView(contentView)
    }
}
