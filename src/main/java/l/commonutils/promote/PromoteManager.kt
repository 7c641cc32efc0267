/*
 * Decides whether to show a promotion dialog and, when its button is pressed, opens the
 * promotion's target. The promotion type is fixed at construction from the URL's host or scheme.
 * show() checks shouldShow() against the click flag, display count and last display time stored in
 * PromotePref, then builds and shows a PromoteDialog, increments the stored count and records the
 * time. A button press sets the clicked flag, which blocks later displays, and hands off to
 * openUrl. openUrl picks an intent for the type and falls back to a plain view intent when a store
 * or app intent cannot start.
 */
package l.commonutils.promote

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.event.listener.Listener
import info.commonutils.NetUtils
import app.commonutils.ui.promote.PromoteDialog

class PromoteManager (val data: PromoteData,
                      val promotePref: PromotePref,
                      private val urlFilter : UrlFilter? ) {

    companion object {
        private const val BACK_KEY_CANCEL = 1

        /**
         * Type codes returned by resolveType; 0 means none of them matched, and openUrl then does
         * nothing on click.
         */
        private const val promoteTypeGooglePlay = 1
        private const val promoteTypeFacebook = 2
        private const val promoteTypeInner = 3
    }

    /**
     * Set by show(); the button callback reports onStop through it.
     */
    var listener: Listener? = null; get() = field

    /**
     * The dialog shown last, kept so a later show() dismisses it first.
     */
    var dialog: PromoteDialog? = null; get() = field

    /**
     * Computed once from data.url during construction, so later changes to data.url do not change
     * the type.
     */
    val promoteType: Int = resolveType(data)

    private fun resolveType(data: PromoteData): Int {
        val uri = Uri.parse(data.url ?: "")
        if (uri.host == "play.google.com") {
            return promoteTypeGooglePlay
        } else if (uri.host == "www.facebook.com") {
            return promoteTypeFacebook
        } else if (uri.scheme == "func") {
            return promoteTypeInner
        }
        return 0
    }


    fun show(context: Context, listener: Listener) {
        this.listener = listener

        // The count and time are updated, and onStart fires, only when the dialog is actually
        // shown.
        if (shouldShow()) {
            showDialog(context)
            listener.onStart(data)
            // increases the display count
            promotePref.setDisplayCount(promotePref.getDisplayCount() + 1)
            promotePref.setLastDisplayTime(System.currentTimeMillis())
        }
    }

    private fun shouldShow(): Boolean {
        val userClicked = promotePref.isClicked()
        val currentDisplayCount = promotePref.getDisplayCount()
        // The interval is in minutes: displayInterval 30 gives 1,800,000 ms, and display is
        // blocked until that much time has passed since lastDisplayTime. With the default
        // lastDisplayTime of 0 the difference equals the current time, so the first display
        // passes.
        val suspendTime = data.displayInterval * 60L * 1000L
        val lastDisplayTime = promotePref.getLastDisplayTime()

        // check if allow to show the activities
        var canShowActivity = false
        // Only in-app links (the func scheme) are checked against the filter; with no filter, or
        // for any other type, the link is allowed.
        if (promoteType == promoteTypeInner) {
            val iUri = Uri.parse(data.url)
            if (urlFilter != null) {
                canShowActivity = urlFilter.accepts(iUri.host, iUri.path)
            } else {
                canShowActivity = true
            }
        } else {
            canShowActivity = true
        }

        // Any single failing check hides the dialog; e.g. displayCount 3 with a stored count of 3
        // returns false, and a displayCount of 0 means the dialog is never shown.
        var result = true
        if (!canShowActivity) {
            // is not in whitelist
            result = false
        } else if (userClicked) {
            // user has clicked
            result = false
        } else if (currentDisplayCount >= data.displayCount) {
            // already satisfied the occurrence time
            result = false
        } else if (suspendTime > System.currentTimeMillis() - lastDisplayTime) {
            // still within the display interval
            result = false
        } else if (data.title == null || data.subtitle == null || data.buttonTitle == null) {
            // parsing stopped before the dialog's texts
            result = false
        }

        return result
    }

    private fun showDialog(context: Context) {
        // Dismissing first keeps at most one dialog from this manager on screen.
        if (dialog != null) {
            (dialog as PromoteDialog).dismiss()
        }
        val factory = PromoteDialog.PromoteDialogFactory
        // Any style value other than layoutSimple falls back to the list layout.
        val layoutType = if (data.displayContentStyle == factory.layoutSimple)
            factory.layoutSimple
        else
            factory.layoutList

        val newDialog = factory.createBuilder(context)
                .setShowCloseButton(data.enableCloseButton)
                .setCanceledOnTouchOutside(data.enableCancelTouchOutside)
                .setLayoutType(layoutType)
                .setTexts(data.title!!, data.subtitle!!, data.buttonTitle!!)
                .setListener(object : PromoteDialog.PromoteDialogBuilder.PromoteBuilderConstants.PromoteActionListener {
                    override fun onActionClick() {
                        // Marked as clicked before opening, so shouldShow() rejects later displays
                        // even if no activity starts.
                        promotePref.setClicked(true)
                        openUrl(context, data.url!!)
                        listener?.onStop(data)
                    }

                    override fun onDismiss() {
                        // do nothing
                    }

                    override fun onBackPressed() {
                        if (data.backKeyAction == BACK_KEY_CANCEL) {
                            dialog?.cancel()
                        } else {
                            System.exit(0)
                        }
                    }


                })
                .create()
        // load the banner image from url
        newDialog.loadBanner(data.imageUrl!!)
        newDialog.show()
        // Stored after showing so the next showDialog call can dismiss it.
        dialog = newDialog


    }

    private fun openUrl(context: Context, url: String) {
        val uri = Uri.parse(url)
        when(promoteType) {
            promoteTypeGooglePlay -> {
                // Rebuilds a Play Store market link from the id and referrer query parameters of
                // the web URL.
                val marketUri = Uri.parse("market://details?id=" + uri.getQueryParameter("id") + "&referrer=utm_source%3D" + uri.getQueryParameter("refferrer"))
                val marketIntent = Intent(Intent.ACTION_VIEW, marketUri)
                // Pinned to the Play Store package; if that cannot start, the original web URL is
                // offered to any handler.
                marketIntent.`package` = "com.android.vending"
                // NEW_TASK lets the intent start from a non-Activity context.
                marketIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                if (!tryStartActivity(context, marketIntent)) {
                    val nativeIntent = Intent(Intent.ACTION_VIEW, uri)
                    nativeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    tryStartActivity(context, nativeIntent)
                }
            }
            promoteTypeFacebook -> {
                // Only URLs that NetUtils recognizes as Facebook links are opened; otherwise the
                // click opens nothing.
                if (NetUtils.isFacebookUrl(url)) {
                    val fbIntent = NetUtils.createFacebookIntent(context, url)
                    if (fbIntent == null || !tryStartActivity(context, fbIntent)) {
                        val nativeIntent = Intent(Intent.ACTION_VIEW, uri)
                        nativeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        tryStartActivity(context, nativeIntent)
                    }
                }
            }
            promoteTypeInner -> {
                // In-app links forward their raw query string as the params extra, and only when
                // it is non-empty.
                val params = uri.query
                val intent = Intent("android.intent.action.VIEW")
                intent.data = uri
                if (!TextUtils.isEmpty(params)) {
                    intent.putExtra("params", params)
                }
                tryStartActivity(context, intent)
            }
            else -> {
                // do nothing
            }
        }
    }


    /**
     * Returns true only when startActivity returned without throwing; a null context or intent
     * returns false.
     */
    private fun tryStartActivity(context: Context?, intent: Intent?): Boolean {
        var success = false
        if (context != null && intent != null) {
            try {
                context.startActivity(intent)
                success = true

            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
                success = false
            }

        }
        return success
    }
}
