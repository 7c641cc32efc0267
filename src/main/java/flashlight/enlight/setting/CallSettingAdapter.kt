/*
 * Backs a flat list of call settings, with one SettingItem per row and every row inflated from the
 * same layout. Each row shows a title, an optional subtitle, an optional state text and an
 * optional toggle, depending on what the item supplies. Callers fill the public items list
 * directly; setContext stores a context that the shown methods do not read.
 */
package flashlight.enlight.setting

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton

import flashlight.enlight.R
import flashlight.enlight.setting.model.SettingItem

class CallSettingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    private var context: Context? = null
    val items: ArrayList<SettingItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as CallSettingViewHolder, position)
    }

    fun setContext(context: Context?) {
        this.context = context
    }

    /**
     * A subtitleRes of 0 means the item has no subtitle, so the view is hidden and setText is
     * skipped.
     */
    fun bindItem(holder: CallSettingViewHolder, position: Int) {
        val item = items[position]
        holder.titleView!!.setText(item.titleRes)
        holder.subtitleView!!.visibility = if (item.subtitleRes != 0) View.VISIBLE else View.GONE
        if (item.subtitleRes != 0) holder.subtitleView!!.setText(item.subtitleRes)
        holder.setClickListener(item.getClickListener())
        holder.bind(item)
    }

    /**
     * viewType is ignored because every row uses one layout.
     */
    fun inflateViewHolder(parent: ViewGroup, viewType: Int): CallSettingViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_incoming_call_setting_item, parent, false)
        return CallSettingViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Whole-row clicks go to the item's ClickListener, while the toggle reports on its own through
     * the checked-change listener set in bind.
     */
    class CallSettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val titleView = itemView.findViewById<TextView>(R.id.titleView)
        val subtitleView = itemView.findViewById<TextView>(R.id.settingItemSubTitle)
        private val toggleButton: ToggleButton? = itemView.findViewById(R.id.toggleButton)
        private val stateView: TextView? = itemView.findViewById(R.id.state)

        init {
            itemView.setOnClickListener(this)
        }

        private var clickListener: SettingItem.ClickListener? = null

        fun setClickListener(listener: SettingItem.ClickListener?) {
            clickListener = listener
        }

        /**
         * Resets every optional part on each bind, because a recycled holder still shows the
         * previous item's state text, toggle state and listener.
         */
        fun bind(item: SettingItem) {
            val stateProvider = item.getStateProvider()
            val toggleStateProvider = item.getToggleStateProvider()

            stateView!!.visibility = if (stateProvider != null) View.VISIBLE else View.GONE
            // Without a state provider the text is cleared as well as hidden.
            stateView.text = stateProvider?.getState() ?: ""

            toggleButton!!.visibility = if (toggleStateProvider != null) View.VISIBLE else View.GONE
            if (toggleStateProvider != null) {
                // The earlier item's listener goes first, or the new state would be reported to it.
                toggleButton.setOnCheckedChangeListener(null)
                toggleButton.isChecked = toggleStateProvider.isToggled()
                toggleButton.setOnCheckedChangeListener { _, isChecked -> item.getToggleListener()!!.onToggle(isChecked) }
            } else {
                // Rows without a toggle provider drop any listener left over from an earlier item.
                toggleButton.setOnCheckedChangeListener(null)
            }
        }

        override fun onClick(v: View?) {
            clickListener?.onClick()
        }
    }
}
