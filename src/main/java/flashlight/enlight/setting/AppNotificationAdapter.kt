/*
 * Shows app notification settings in a sectioned list, with one section per ItemList held in
 * notifications. The sectioned base adapter calls onCreateViewHolder and the three bind hooks.
 * Each hook casts to AppNotificationViewHolder and routes to inflateViewHolder, bindSectionHeader,
 * bindItem or bindEmpty. setContext must be called before any header binds, because header binding
 * reads strings and display metrics through the stored context. setNotifications replaces the
 * section data but does not refresh the list itself.
 */
package flashlight.enlight.setting

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter
import com.afollestad.sectionedrecyclerview.SectionedViewHolder

import flashlight.enlight.R
import flashlight.enlight.glidemodel.GlideApp
import flashlight.enlight.notification.list.ItemList
import flashlight.enlight.notification.list.ListItem

class AppNotificationAdapter : SectionedRecyclerViewAdapter<SectionedViewHolder>() {

    private var context: Context? = null
    /**
     * Indexed by section, so section counts and per-section item counts come straight from its
     * entries and their getItemCount.
     */
    private val notifications = ArrayList<ItemList>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionedViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    override fun onBindFooterViewHolder(holder: SectionedViewHolder, section: Int) {
        bindEmpty(holder as AppNotificationViewHolder, section)
    }

    override fun onBindViewHolder(holder: SectionedViewHolder, section: Int, relativePosition: Int, absolutePosition: Int) {
        bindItem(holder as AppNotificationViewHolder, section, relativePosition, absolutePosition)
    }

    override fun onBindHeaderViewHolder(holder: SectionedViewHolder, section: Int, expanded: Boolean) {
        bindSectionHeader(holder as AppNotificationViewHolder, section, expanded)
    }

    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * Clears and then adds, so the adapter keeps its own list and later adds or removes on data do
     * not reach it.
     */
    fun setNotifications(data: ArrayList<ItemList>) {
        notifications.clear()
        notifications.addAll(data)
    }

    fun inflateViewHolder(parent: ViewGroup, type: Int): AppNotificationViewHolder {
        // VIEW_TYPE_HEADER is the section header type, everything else uses the item layout
        val resource = when (type) {
            VIEW_TYPE_ITEM -> R.layout.layout_app_notification_management_item
            VIEW_TYPE_HEADER -> R.layout.layout_app_notification_management_section_header
            else -> R.layout.layout_app_notification_management_item
        }
        val view = LayoutInflater.from(parent.context).inflate(resource, parent, false)
        return AppNotificationViewHolder(view)
    }

    override fun getSectionCount(): Int {
        return notifications.size
    }

    override fun getItemCount(section: Int): Int {
        return notifications[section].getItemCount()
    }

    /**
     * Used for headers and items alike; views that a layout lacks come back null from
     * findViewById, which is why the fields are nullable.
     */
    class AppNotificationViewHolder(itemView: View) : SectionedViewHolder(itemView), View.OnClickListener {

        val titleView = itemView.findViewById<TextView>(R.id.titleView)
        val toggleButton: ToggleButton? = itemView.findViewById(R.id.notifyToggleButton)
        val iconView: ImageView? = itemView.findViewById(R.id.notify_app_icon)
        val headerLayout: RelativeLayout? = itemView.findViewById(R.id.header_layout)
        val itemLayout: ConstraintLayout? = itemView.findViewById(R.id.item_layout)

        init {
            // Whole-row clicks go to the item's ClickAction; headers never get one, so the
            // listener stays null and clicks on them do nothing.
            itemView.setOnClickListener(this)
        }

        private var clickListener: ListItem.ClickAction? = null

        fun setClickListener(listener: ListItem.ClickAction?) {
            clickListener = listener
        }

        override fun onClick(v: View?) {
            clickListener?.onClick()
        }

    }


    /**
     * Fills one row from the item at relativePosition in its section: the title, the app icon
     * loaded by Glide from resolveInfo, the row click action and the toggle state.
     */
    fun bindItem(holder: AppNotificationViewHolder?, section: Int, relativePosition: Int, absolutePosition: Int) {
        val listItem = notifications[section]
        val item = listItem.getItem(relativePosition)

        holder?.titleView!!.text = item!!.name

        val imageView = holder.iconView!!
        GlideApp.with(holder.itemView.context)
                .load(item.resolveInfo)
                .into(imageView)

        holder.setClickListener(item.getClickAction())

        val toggleButton = holder.toggleButton!!
        // The toggle mirrors the item's condition at bind time and is read again on every rebind.
        toggleButton.isChecked = item.getCondition()!!.check()

        // Tapping the item layout flips the toggle and passes the new state to the item's toggle
        // handler, e.g. a checked toggle becomes unchecked and onToggle(false) is called.
        holder.itemLayout!!.setOnClickListener {
            val checked = holder.toggleButton!!.isChecked
            holder.toggleButton!!.isChecked = !checked
            item.getToggleHandler()!!.onToggle(!checked)
        }
    }

    /**
     * Footers get no content.
     */
    fun bindEmpty(holder: AppNotificationViewHolder?, section: Int) {}

    fun bindSectionHeader(holder: AppNotificationViewHolder?, section: Int, expanded: Boolean) {
        val listItem = notifications[section]
        val header = listItem.getHeader()
        // The check below compares this text exactly against the resource string, so only a header
        // with that exact title counts as the selected-apps section.
        val title = header!!.title
        // A single section other than the selected apps is shown without its header
        if (getSectionCount() == 1 && title != context!!.resources.getString(R.string.noti_reminder_selected_app)) {
            setHeaderCollapsed(holder?.headerLayout!!, true)
        } else {
            setHeaderCollapsed(holder?.headerLayout!!, false)
            holder?.titleView!!.text = title
        }
    }

    /**
     * Hides a header by giving its layout zero height instead of removing it, so the holder stays
     * in place; otherwise the height is 72dp, which is 144 pixels at a display density of 2.0.
     */
    fun setHeaderCollapsed(headerLayout: RelativeLayout, collapsed: Boolean) {
        val lp = headerLayout.layoutParams
        lp.height = if (collapsed) 0 else
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72f, context!!.resources.displayMetrics).toInt()
        // Assigning layoutParams again is what makes the changed height take effect.
        headerLayout.layoutParams = lp
    }
}
