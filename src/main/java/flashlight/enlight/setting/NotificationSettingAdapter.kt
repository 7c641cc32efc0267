/*
 * Shows SettingItem rows in a RecyclerView: onCreateViewHolder inflates a row and wraps it in a
 * SettingViewHolder, and onBindViewHolder fills it from the public items list at that position.
 * That list is the adapter's only data, and getItemCount reads its size, so callers fill it before
 * rows are bound. Binding has two steps. bindItem sets the title, the subtitle and the click
 * listener, then the holder's bind sets the state text and the icon. A tap anywhere on a row
 * reaches the item's ClickListener through the holder.
 */
package flashlight.enlight.setting

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import flashlight.enlight.R
import flashlight.enlight.setting.model.SettingItem

class NotificationSettingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = ArrayList<SettingItem>()
    private var context: Context? = null

    fun setContext(context: Context?) {
        this.context = context
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(viewGroup, i)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        bindItem(viewHolder as SettingViewHolder?, i)
    }

    /**
     * Passing the parent gives the row its layout params, and false leaves attaching the row to
     * RecyclerView itself.
     */
    fun inflateViewHolder(viewGroup: ViewGroup?, i: Int): SettingViewHolder {
        val v = LayoutInflater.from(viewGroup?.context).inflate(R.layout.layout_notification_setting_item, viewGroup, false)
        return SettingViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun bindItem(viewHolder: SettingViewHolder?, i: Int) {
        val item = items[i]
        viewHolder?.titleView!!.setText(item.titleRes)
        // A subtitleRes of 0 means no subtitle, and GONE removes the space it would take. For
        // example, 0 hides the view and skips setText, while any other id shows that string.
        viewHolder?.subtitleView!!.visibility = if (item.subtitleRes == 0) View.GONE else View.VISIBLE
        if (item.subtitleRes != 0) {
            viewHolder?.subtitleView!!.setText(item.subtitleRes)
        }
        // The listener is replaced on every bind, even with null. A recycled holder therefore
        // never keeps the previous item's listener.
        viewHolder?.setClickListener(item.getClickListener())
        viewHolder!!.bind(item)
    }

    class SettingViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        private var rootView: View? = view

        var titleView: TextView? = null
            private set
        var subtitleView: TextView? = null
            private set
        private var iconView: ImageView? = null
        private var stateView: TextView? = null

        private var clickListener: SettingItem.ClickListener? = null

        /**
         * The views are looked up once per holder and then reused on every bind.
         */
        init {
            titleView = rootView?.findViewById(R.id.titleView) as TextView?
            subtitleView = rootView?.findViewById(R.id.settingItemSubTitle) as TextView?
            iconView = rootView?.findViewById(R.id.item_icon) as ImageView?
            stateView = rootView?.findViewById(R.id.state) as TextView?

            view.setOnClickListener(this)
        }

        fun setClickListener(clickListener: SettingItem.ClickListener?) {
            this.clickListener = clickListener
        }

        fun bind(item: SettingItem) {
            val stateProvider = item.getStateProvider()
            val iconRes = item.iconRes
            // With no provider the text is hidden and also cleared, so a recycled row does not
            // keep an old state string.
            stateView!!.visibility = if (stateProvider == null) View.GONE else View.VISIBLE
            stateView!!.text = if (stateProvider == null) "" else stateProvider.getState()
            iconView!!.visibility = if (iconRes != 0) View.VISIBLE else View.GONE
            if (iconRes != 0) {
                iconView!!.setImageResource(iconRes)
            }
        }

        /**
         * A tap does nothing when the bound item has no click listener.
         */
        override fun onClick(view: View?) {
            if (clickListener != null) {
                clickListener?.onClick()
            }
        }

    }
}
