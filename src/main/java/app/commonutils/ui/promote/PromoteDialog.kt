/*
 * Shows a promotion dialog with a rounded background, a banner whose top corners are rounded, a
 * title and subtitle, an action button and an optional close button. The nested
 * PromoteDialogBuilder collects these values through chained setters, and create() hands it to the
 * dialog, whose init styles the inflated layout from them. The layout type chooses which of two
 * title/subtitle pairs is shown. The action button reports and dismisses, while cancelling reports
 * onDismiss. The back key is consumed. loadBanner fills the banner later through Glide.
 */
package app.commonutils.ui.promote

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import info.commonutils.R
import l.commonutils.ui.HalfRoundImageView

class PromoteDialog(builder: PromoteDialogBuilder) : Dialog(builder.context, R.style.RATE_DG_common) {
    companion object PromoteDialogFactory {
        /**
         * Values for setLayoutType. init has a branch for only these two, and each picks which
         * title and subtitle views are used.
         */
        val layoutSimple = 1
        val layoutList = 2
        fun createBuilder(context: Context): PromoteDialogBuilder {
            return PromoteDialogBuilder(context)
        }
    }

    class PromoteDialogBuilder(context: Context) {
        companion object PromoteBuilderConstants {
            /**
             * onActionClick follows a tap on the action button. onDismiss follows a cancel through
             * the close button or an outside touch. onBackPressed follows the release of the back
             * key.
             */
            interface PromoteActionListener {
                fun onActionClick()
                fun onDismiss()
                fun onBackPressed()
            }
        }

        var context: Context = context
            private set
        var backgroundColor = context.resources.getColor(R.color.common_dialog_bg)
            private set
        var cornerRadius = context.resources.getDimension(R.dimen.rate_dg_bg_radius)
            private set
        /**
         * Color of the banner view's own background, which shows where no image is drawn over it.
         */
        var placeholderColor: Int = context.resources.getColor(R.color.common_placeholder)
            private set
        var layoutType: Int = PromoteDialog.layoutSimple
            private set
        var title: String = ""
            private set
        var subtitle: String = ""
            private set
        var buttonText: String = ""
            private set
        var buttonBackground = context.resources.getDrawable(R.drawable.rate_dg_btn_selector)
            private set
        /**
         * A color resource id, resolved with getColorStateList in init, not a color value.
         */
        var buttonTextColor = R.color.common_dialog_btn_text_color
            private set

        var isShowCloseButton = true
            private set
        /**
         * Passed to Dialog.setCanceledOnTouchOutside in init. When true, an outside touch cancels
         * the dialog and so reports onDismiss.
         */
        var isCanceledOnTouchOutside = true
            private set

        var listener: PromoteActionListener? = null
            private set

        /**
         * Only layoutSimple or layoutList may be given. init's when has no other branch, so any
         * other value leaves the title views null, and the non-null assertions there throw.
         */
        fun setLayoutType(type: Int): PromoteDialogBuilder {
            this.layoutType = type
            return this
        }

        fun setTexts(title: String, subtitle: String, btn: String): PromoteDialogBuilder {
            this.title = title
            this.subtitle = subtitle
            this.buttonText = btn
            return this
        }

        fun setListener(listener: PromoteActionListener): PromoteDialogBuilder {
            this.listener = listener
            return this
        }

        fun setShowCloseButton(show: Boolean): PromoteDialogBuilder {
            this.isShowCloseButton = show
            return this
        }

        fun setCanceledOnTouchOutside(canceled: Boolean): PromoteDialogBuilder {
            this.isCanceledOnTouchOutside = canceled
            return this
        }

        fun create(): PromoteDialog {
            return PromoteDialog(this)
        }
    }

    var builder: PromoteDialogBuilder? = builder
        private set

    init {
        val contentView = View.inflate(context, R.layout.common_dialog_promote, null)
        contentView?.let {
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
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
            it.findViewById<View>(R.id.layout_root).setBackgroundDrawable(drawable)

            // Only the top corners of the banner are rounded
            val drawable2 = GradientDrawable()
            drawable2.shape = GradientDrawable.RECTANGLE
            // The first four values are the x and y radii of the top-left and top-right corners;
            // the bottom corners get 0.
            drawable2.cornerRadii = floatArrayOf(
                    builder.cornerRadius,
                    builder.cornerRadius,
                    builder.cornerRadius,
                    builder.cornerRadius,
                    0f,
                    0f,
                    0f,
                    0f)
            drawable2.setColor(builder.placeholderColor)
            it.findViewById<View>(R.id.img_banner).setBackgroundDrawable(drawable2)
            val halfRoundImageView: HalfRoundImageView = it.findViewById(R.id.img_banner) as HalfRoundImageView
            // Gives the image view the same radius as its background.
            halfRoundImageView.setRadius(builder.cornerRadius)

            var titleView: TextView? = null
            var subtitleView: TextView? = null
            when (builder.layoutType) {
                layoutSimple -> {
                    titleView = it.findViewById(R.id.text_title) as TextView
                    subtitleView = it.findViewById(R.id.text_subtitle) as TextView
                    (it.findViewById(R.id.text_title_list) as TextView).visibility = View.INVISIBLE
                    (it.findViewById(R.id.text_subtitle_list) as TextView).visibility = View.INVISIBLE
                }
                layoutList -> {
                    titleView = it.findViewById(R.id.text_title_list) as TextView
                    subtitleView = it.findViewById(R.id.text_subtitle_list) as TextView
                    (it.findViewById(R.id.text_title) as TextView).visibility = View.INVISIBLE
                    (it.findViewById(R.id.text_subtitle) as TextView).visibility = View.INVISIBLE
                }
            }
            // The chosen pair is made visible whatever the layout file set. The other pair is
            // INVISIBLE, which still keeps its space in the layout.
            titleView!!.visibility = View.VISIBLE
            subtitleView!!.visibility = View.VISIBLE
            titleView.text = builder.title
            subtitleView.text = builder.subtitle

            val actionButton = it.findViewById(R.id.btn_action) as TextView
            actionButton.let {
                it.setTextColor(it.context.resources.getColorStateList(builder.buttonTextColor))
                it.setText(builder.buttonText)
                it.setBackgroundDrawable(builder.buttonBackground)
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The listener is told before dismiss(). dismiss() does not run the cancel
                        // listener, so onDismiss is not reported on this path.
                        builder.listener?.onActionClick()
                        dismiss()
                    }
                })
            }
            val btnClose = it.findViewById<View>(R.id.btn_close)
            // GONE, unlike INVISIBLE, frees the button's space; the click listener is attached
            // either way.
            btnClose.visibility = if (builder.isShowCloseButton) View.VISIBLE else View.GONE
            btnClose.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // cancel() rather than dismiss(), so that the cancel listener below reports
                    // onDismiss.
                    cancel()
                }
            })
            setCanceledOnTouchOutside(builder.isCanceledOnTouchOutside)
            // Dialog runs this only on cancel; a plain dismiss() skips it.
            setOnCancelListener({
                builder.listener?.onDismiss()
            })
            setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                    // Every event with the back key code is consumed; onBackPressed fires once, on
                    // key up.
                    if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
                        // Because the back key is consumed, it never cancels the dialog, and
                        // closing on back is left to the listener.
                        if (event.action == KeyEvent.ACTION_UP) builder.listener?.onBackPressed()
                        return true
                    } else {
                        // Other keys go on to the dialog's default handling.
                        return false
                    }
                }

            })
        }
        setContentView(contentView)
    }

    fun loadBanner(url: String) {
        // Needs a dialog built by the constructor, since builder and the banner view both come
        // from init. Glide loads asynchronously, so the banner's placeholder-colored background
        // shows until the image arrives.
        Glide.with(builder!!.context).load(url).into(findViewById(R.id.img_banner) as ImageView)
    }
}
