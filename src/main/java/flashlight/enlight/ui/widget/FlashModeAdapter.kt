/*
 * Feeds mode labels to a RecyclerView as a list that looks endless: it reports Integer.MAX_VALUE
 * items and wraps each position onto the mode list with a modulo. Each view holder remembers the
 * raw, unwrapped position it was last bound to, together with the listener. When its container is
 * tapped, it reports that raw position back.
 */
package flashlight.enlight.ui.widget

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import flashlight.enlight.R
import flashlight.enlight.settings.FlashModes

class FlashModeAdapter(private var listener: FlashModePicker.ModeSelectListener) : RecyclerView.Adapter<FlashModeAdapter.FlashModeViewHolder>() {
    private val modes = FlashModes.getModesOrDefault()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlashModeViewHolder {
        val view = LayoutInflater.from(parent!!.context)
                .inflate(R.layout.layout_flashmode_picker_item, parent, false)
        return FlashModeViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The huge count lets the picker start far from zero and still scroll a long way in either
        // direction.
        return Integer.MAX_VALUE
    }

    override fun onBindViewHolder(holder: FlashModeViewHolder, position: Int) {
        // Wraps the raw position onto the modes list; with three modes, position 7 shows modes[1].
        val mode = modes[position % modes.size]
        val textView = holder!!.modeText
        textView!!.text = mode
        holder.itemPosition = position
        holder.listener = listener
    }

    class FlashModeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var modeText: TextView? = null
        var itemPosition = -1
        var listener: FlashModePicker.ModeSelectListener? = null

        init {
            modeText = itemView.findViewById(R.id.tvMode)
            itemView.findViewById<RelativeLayout>(R.id.container).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            listener?.onModeSelected(itemPosition)
        }

    }
}
