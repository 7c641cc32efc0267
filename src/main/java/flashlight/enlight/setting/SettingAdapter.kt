/*
 * Shows the settings screen as sections of SettingItem rows under titled headers. The sectioned
 * base adapter reads getSectionCount and getItemCount for the layout, creates holders through
 * inflateViewHolder, and binds headers and rows through bindSectionHeader and bindItem; footers
 * bind nothing. setItems must be called before the list is laid out, because the counts
 * dereference items with !!. Clicking a row runs the item's click listener and then flips its
 * toggle if one is visible, so a tap anywhere on a toggle row also reports the new state.
 */
package flashlight.enlight.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter
import com.afollestad.sectionedrecyclerview.SectionedViewHolder

import flashlight.enlight.R
import flashlight.enlight.setting.model.SettingItem
import flashlight.enlight.setting.model.SettingSection
import flashlight.enlight.ui.widget.IconFontTextView

class SettingAdapter : SectionedRecyclerViewAdapter<SectionedViewHolder>() {

    /**
     * Null until setItems is called.
     */
    private var items: ArrayList<SettingSection>? = null
    private var context: Context? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionedViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    override fun onBindFooterViewHolder(holder: SectionedViewHolder, section: Int) {
        bindEmpty(holder as SettingViewHolder, section)
    }

    override fun onBindViewHolder(holder: SectionedViewHolder, section: Int, relativePosition: Int, absolutePosition: Int) {
        bindItem(holder as SettingViewHolder, section, relativePosition, absolutePosition)
    }

    override fun onBindHeaderViewHolder(holder: SectionedViewHolder, section: Int, expanded: Boolean) {
        bindSectionHeader(holder as SettingViewHolder, section, expanded)
    }

    /**
     * Keeps the caller's list itself rather than a copy and does not refresh the view.
     */
    fun setItems(data: ArrayList<SettingSection>) {
        items = data
    }

    fun setContext(context: Context) {
        this.context = context
    }

    fun bindEmpty(holder: SettingViewHolder?, section: Int) {

    }

    /**
     * Header titles come from string resources through titleRes; expanded is not used.
     */
    fun bindSectionHeader(holder: SettingViewHolder?, section: Int, expanded: Boolean) {
        val subList = items?.get(section)
        val header = subList?.getHeader()
        holder?.titleView!!.setText(header!!.titleRes)
    }

    /**
     * Binds the same parts as a call setting row, plus the icon view, which receives iconRes
     * through setText. A subtitleRes of 0 hides the subtitle.
     */
    fun bindItem(holder: SettingViewHolder?, section: Int, relativePosition: Int, absolutePosition: Int) {
        val subList = items?.get(section)
        val item = subList?.getItem(relativePosition)

        holder?.titleView!!.setText(item!!.titleRes)
        holder.subtitleView!!.visibility = if (item.subtitleRes != 0) View.VISIBLE else View.GONE
        if (item.subtitleRes != 0) holder.subtitleView!!.setText(item.subtitleRes)
        holder.iconView!!.setText(item.iconRes)
        holder.setClickListener(item.getClickListener())
        holder.bind(item)
    }

    fun inflateViewHolder(parent: ViewGroup, type: Int): SettingViewHolder {
        // VIEW_TYPE_HEADER is the section header type, everything else uses the item layout
        val resource = when (type) {
            VIEW_TYPE_ITEM -> R.layout.layout_setting_item
            VIEW_TYPE_HEADER -> R.layout.layout_setting_section_header
            else -> R.layout.layout_setting_item
        }
        val view = LayoutInflater.from(parent.context).inflate(resource, parent, false)
        return SettingViewHolder(view)
    }


    override fun getSectionCount(): Int {
        return items!!.size
    }

    override fun getItemCount(section: Int): Int {
        return items!![section].itemCount
    }

    /**
     * Adds nothing over the base type, so headers and items keep the base adapter's view types
     * that inflateViewHolder switches on.
     */
    override fun getItemViewType(section: Int, relativePosition: Int, absolutePosition: Int): Int {
        return super.getItemViewType(section, relativePosition, absolutePosition)
    }

    /**
     * Header and item layouts share this holder; views that a layout lacks are null, hence the
     * nullable fields.
     */
    class SettingViewHolder(itemView: View) : SectionedViewHolder(itemView), View.OnClickListener {
        val iconView: IconFontTextView? = itemView.findViewById(R.id.icon)
        val titleView: TextView? = itemView.findViewById(R.id.titleView)
        val subtitleView: TextView? = itemView.findViewById(R.id.settingItemSubTitle)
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
         * Every optional part is set on each bind, because holders are recycled between items.
         */
        fun bind(item: SettingItem) {
            val stateProvider = item.getStateProvider()
            val toggleStateProvider = item.getToggleStateProvider()

            stateView!!.visibility = if (stateProvider != null) View.VISIBLE else View.GONE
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

        /**
         * The order matters: the click listener runs first, and then toggle() fires the
         * checked-change listener from bind, which calls the item's toggle listener with the new
         * state. For example, a checked toggle becomes unchecked and onToggle(false) is called.
         */
        override fun onClick(v: View?) {
            clickListener?.onClick()
            // Hidden toggles, as on rows with no toggle provider, are left unchanged.
            if (toggleButton != null && toggleButton.visibility == View.VISIBLE) toggleButton.toggle()
        }
    }
}
