/*
 * Marks each PickerItemView as active or inactive from the offset that the scroll view reports for
 * it relative to the centre.
 */
package flashlight.enlight.ui.widget

import android.view.View

class PickerItemTransformer : com.c.a.a.DiscreteScrollItemTransformer {
    val centerScale = 0.8f
    private var spread = 0.2f

    override fun transformItem(view: View?, position: Float) {
        if (view is PickerItemView) {
            // The expression is true only when position is exactly 0, so only the item resting in
            // the centre becomes active; views of other types are ignored.
            view.setActive(!(1f - Math.abs(position) < 1f))
        }
    }

    fun setSpread(spread: Float) {
        this.spread = spread
    }

    class PickerItemTransformerBuilder {
        private val transformer = PickerItemTransformer()
        private var maxSpread = 1.0f

        fun build(): PickerItemTransformer {
            transformer.setSpread(maxSpread - transformer.centerScale)
            return transformer
        }
    }
}
