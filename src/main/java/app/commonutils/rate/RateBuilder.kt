/*
 * Collects the look and texts of a rating dialog through chained setters, each storing one value
 * and returning the same builder, then passes itself to RateDialog in create(). Defaults for
 * background color, corner radius, button drawable and button text color are read from resources
 * when the builder is constructed. Every property has a private setter, so values change only
 * through these methods. RateDialog reads them while building its view, when the rating changes,
 * and when its button is clicked.
 */
package app.commonutils.rate

import android.content.Context
import android.graphics.drawable.Drawable
import info.commonutils.R

class RateBuilder(context: Context) {
    /**
     * Level keys for setLevelTexts: 0 marks the texts shown before any star is chosen, and 1 to 5
     * match the rates RateDialog handles.
     */
    companion object RateBuilderConstants {
        val typeZero = 0
        val typeOne = 1
        val typeTwo = 2
        val typeThree = 3
        val typeFour = 4
        val typeFive = 5

        /**
         * RateDialog calls this only when its button is clicked, with the star count read at that
         * moment, not on each star change.
         */
        interface RateChangeListener {
            fun onRateChanged(rate: Int)
        }
    }

    var listener: RateChangeListener? = null
        private set
    var context: Context = context
        private set
    /**
     * A resolved color value that is used as is, unlike buttonTextColor below.
     */
    var backgroundColor = context.resources.getColor(R.color.common_dialog_bg)
        private set
    var cornerRadius = context.resources.getDimension(R.dimen.rate_dg_bg_radius)
        private set
    /**
     * Level fields hold string resource ids; 0 means unset, and the dialog shows no text for it.
     */
    var levelZeroTitle = 0
        private set
    var levelZeroSubtitle = 0
        private set
    var levelZeroButton = 0
        private set
    var levelOneTitle = 0
        private set
    var levelOneSubtitle = 0
        private set
    var levelOneButton = 0
        private set
    var levelTwoTitle = 0
        private set
    var levelTwoSubtitle = 0
        private set
    var levelTwoButton = 0
        private set
    var levelThreeTitle = 0
        private set
    var levelThreeSubtitle = 0
        private set
    var levelThreeButton = 0
        private set
    var levelFourTitle = 0
        private set
    var levelFourSubtitle = 0
        private set
    var levelFourButton = 0
        private set
    var levelFiveTitle = 0
        private set
    var levelFiveSubtitle = 0
        private set
    var levelFiveButton = 0
        private set
    var buttonBackground = context.resources.getDrawable(R.drawable.rate_dg_btn_selector)
        private set
    /**
     * Holds a color resource id, not a color: RateDialog passes it to getColorStateList, so
     * setButtonTextColor must also be given a resource id.
     */
    var buttonTextColor = R.color.common_dialog_btn_text_color
        private set

    fun setBackgroundColor(color: Int): RateBuilder {
        backgroundColor = color
        return this
    }

    fun setButtonTextColor(color: Int): RateBuilder {
        buttonTextColor = color
        return this
    }

    fun setButtonBackground(drawable: Drawable): RateBuilder {
        buttonBackground = drawable
        return this
    }

    fun setListener(listener: RateChangeListener): RateBuilder {
        this.listener = listener
        return this
    }

    /**
     * Stores three string resource ids for one level. A level outside typeZero to typeFive matches
     * no branch and is ignored, and a later call for the same level overwrites the earlier one.
     * For example, setLevelTexts(typeThree, t, s, b) fills only the three levelThree fields.
     */
    fun setLevelTexts(level: Int, title: Int, subtitle: Int, button: Int): RateBuilder {
        if (level == typeZero) {
            levelZeroTitle = title
            levelZeroSubtitle = subtitle
            levelZeroButton = button
        } else if (level == typeOne) {
            levelOneTitle = title
            levelOneSubtitle = subtitle
            levelOneButton = button
        } else if (level == typeTwo) {
            levelTwoTitle = title
            levelTwoSubtitle = subtitle
            levelTwoButton = button
        } else if (level == typeThree) {
            levelThreeTitle = title
            levelThreeSubtitle = subtitle
            levelThreeButton = button
        } else if (level == typeFour) {
            levelFourTitle = title
            levelFourSubtitle = subtitle
            levelFourButton = button
        } else if (level == typeFive) {
            levelFiveTitle = title
            levelFiveSubtitle = subtitle
            levelFiveButton = button
        }
        return this
    }

    /**
     * Each call builds a new dialog from the builder's current values.
     */
    fun create(): RateDialog {
        return RateDialog(this)
    }
}
