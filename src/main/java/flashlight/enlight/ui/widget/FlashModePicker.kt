/*
 * Turns a DiscreteScrollView into a circular mode picker backed by FlashModeAdapter. setupPicker
 * must be called first: it attaches the adapter, jumps deep into the item range, and sets a 100 ms
 * transition and the item transformer. It also registers a one-shot listener that removes itself
 * before firing ReadyCallback on the first current-item change. Tapping an item slides to that
 * item's raw position. currentRealIndex maps the current raw position back to a mode index.
 */
package flashlight.enlight.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.c.a.DiscreteScrollView
import info.commonutils.log.Logger

class FlashModePicker : DiscreteScrollView {
    private val tag = "FlashModePicker"

    private var scrollListener: DiscreteScrollView.OnItemChangedListener<FlashModeAdapter.FlashModeViewHolder>? = null
    private val baseOffset = 50000
    private var adapter = FlashModeAdapter(object : FlashModePicker.ModeSelectListener {
        override fun onModeSelected(itemPosition: Int) {
            // The holder passes its raw adapter position, so no baseOffset is added on this path.
            slideToPosition(itemPosition)
        }
    })

    val currentRealIndex: Int
        get() = toRealIndex(currentItem)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        Logger.log(tag, "constructed")
    }

    fun setupPicker(callback: ReadyCallback) {
        setAdapter(adapter)

        // This call goes through the override below, so the view actually lands on item 100000,
        // not 50000.
        jumpToPosition(baseOffset)
        setItemTransitionTimeMillis(100)
        setItemTransformer(PickerItemTransformer.PickerItemTransformerBuilder()
                .build())

        scrollListener = object : DiscreteScrollView.OnItemChangedListener<FlashModeAdapter.FlashModeViewHolder> {
            override fun onCurrentItemChanged(currentItemHolder: FlashModeAdapter.FlashModeViewHolder?, currentItemPos: Int) {
                removeOnItemChangedListener(scrollListener!!)
                callback.onReady()
            }
        }

        addOnItemChangedListener(scrollListener!!)
    }

    /**
     * Callers pass a mode index; it is shifted by baseOffset, so jumpToPosition(2) targets item
     * 50002.
     */
    override fun jumpToPosition(item: Int) {
        super.jumpToPosition(item + baseOffset)
    }

    fun toRealIndex(index: Int): Int {
        // Assumes five modes; raw position 100003 gives 3.
        return index % 5
    }

    interface ReadyCallback {
        fun onReady()
    }

    interface ModeSelectListener {
        fun onModeSelected(itemPosition: Int)
    }
}
