/*
 * Builds a rating dialog from a RateBuilder: it inflates a layout and gives it a rounded
 * background, a RateView, and a title, subtitle and button whose texts follow the chosen star
 * count. The level-zero texts are shown first. Each rate change from the RateView then swaps all
 * three texts to that level's string ids. A click on the button reports the RateView's current
 * star count to the builder's listener and leaves the dialog open.
 */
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
    companion object RateDialogFactory {
        fun createBuilder(context: Context): RateBuilder {
            return RateBuilder(context)
        }
    }

    var builder: RateBuilder? = builder
        private set

    init {
        val contentView = View.inflate(context, R.layout.common_rate_dg, null)
        contentView?.let {
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            // cornerRadii takes eight values, an x and a y radius for each corner starting at
            // top-left and going clockwise, so repeating cornerRadius rounds all four corners
            // alike.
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
            // Gives the RateView the same color as the dialog background.
            rateView.setRectColor(builder.backgroundColor)
            rateView.playFillAnimation()
            rateView.setOnRateChangedListener(object : RateView.OnRateChangedListener {
                override fun onRateChanged(rate: Int) {
                    // The three views are looked up again on every change, from the inflated view
                    // captured as it.
                    val titleText = it.findViewById(R.id.rate_dg_title) as TextView
                    val subtitleText = it.findViewById(R.id.rate_dg_subtitle) as TextView
                    val btnText = it.findViewById(R.id.rate_dg_btn) as TextView
                    // A level field left at 0 is unset and shows no text.
                    when (rate) {
                        // Only rates 1 to 5 are handled; any other rate leaves the texts as they
                        // were. The level-zero texts stay only until the first change to one of
                        // these rates.
                        1 -> {
                            titleText.setLevelText(builder.levelOneTitle)
                            subtitleText.setLevelText(builder.levelOneSubtitle)
                            btnText.setLevelText(builder.levelOneButton)
                        }
                        2 -> {
                            titleText.setLevelText(builder.levelTwoTitle)
                            subtitleText.setLevelText(builder.levelTwoSubtitle)
                            btnText.setLevelText(builder.levelTwoButton)
                        }
                        3 -> {
                            titleText.setLevelText(builder.levelThreeTitle)
                            subtitleText.setLevelText(builder.levelThreeSubtitle)
                            btnText.setLevelText(builder.levelThreeButton)
                        }
                        4 -> {
                            titleText.setLevelText(builder.levelFourTitle)
                            subtitleText.setLevelText(builder.levelFourSubtitle)
                            btnText.setLevelText(builder.levelFourButton)
                        }
                        5 -> {
                            titleText.setLevelText(builder.levelFiveTitle)
                            subtitleText.setLevelText(builder.levelFiveSubtitle)
                            btnText.setLevelText(builder.levelFiveButton)
                        }
                    }
                }
            })
            (it.findViewById(R.id.rate_dg_title) as TextView).setLevelText(builder.levelZeroTitle)
            (it.findViewById(R.id.rate_dg_subtitle) as TextView).setLevelText(builder.levelZeroSubtitle)
            (it.findViewById(R.id.rate_dg_btn) as TextView).let {
                // buttonTextColor is a color resource id, resolved here as a color state list
                // rather than a single color.
                it.setTextColor(it.context.resources.getColorStateList(builder.buttonTextColor))
                it.setLevelText(builder.levelZeroButton)
                it.setBackgroundDrawable(builder.buttonBackground)
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The star count is read from the RateView at click time, not taken from
                        // the last onRateChanged. Nothing happens when no listener was set, and
                        // the dialog is not dismissed here.
                        builder.listener?.onRateChanged((contentView.findViewById(R.id.rate_view) as RateView).getStarNum())
                    }
                })
            }
        }
        setContentView(contentView)
    }
}

/** Sets a level's text; 0, a level left unset, gives an empty text. */
private fun TextView.setLevelText(resId: Int) {
    // setText with id 0 would look up a resource that does not exist, so 0 is mapped to an empty
    // string instead.
    if (resId != 0) setText(resId) else text = ""
}
