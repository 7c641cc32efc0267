/*
 * Reads QR codes from the back camera or from a gallery image, then either opens the result or
 * shows it. Camera reads go to onQRCodeRead. A code inside the overlay turns decoding off and goes
 * to handleResult, which opens web URLs in an app and otherwise shows a dialog with a copy button.
 * A picked image goes into QRCodeImageView, whose resultListener reports on another thread and
 * switches to the main thread. Closing any result dialog hides the image and turns camera decoding
 * back on. While resumed, the camera runs and LumosManager is suspended, and onPause undoes both.
 */
package flashlight.enlight.qrcode

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import flashlight.enlight.R
import flashlight.enlight.analytics.FlashActiveEvent
import flashlight.enlight.analytics.QrCodeEvent
import flashlight.enlight.control2.LumosManager
import flashlight.enlight.qrcode.view.PointsOverlayView
import flashlight.enlight.qrcode.view.QRCodeImageView
import flashlight.enlight.settings.LastActivityTracker
import flashlight.enlight.ui.LumosBaseActivity
import flashlight.enlight.util.IntentUtils
import info.commonutils.log.Logger
import info.commonutils.thread.AsyncThread

class QRCodeActivity : LumosBaseActivity(), QRCodeReaderView.OnQRCodeReadListener {
    private var readerView: QRCodeReaderView? = null
    private var imageView: QRCodeImageView? = null
    private var pointsOverlay: PointsOverlayView? = null
    private var flashButton: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.log(TAG, "onCreate")
        setContentView(R.layout.activity_qrcode)
        flashButton = findViewById<View>(R.id.qr_flash)
        pointsOverlay = findViewById(R.id.overlayView)
        readerView = findViewById(R.id.qrdecoderview)
        imageView = findViewById(R.id.ivQRCode)

        readerView!!.setOnQRCodeReadListener(this)
        readerView!!.setQRDecodingEnabled(true)
        // The camera refocuses every 2000 ms while scanning.
        readerView!!.setAutofocusInterval(2000L)
        // The torch starts off, as the unselected flash button shows.
        readerView!!.setTorchEnabled(false)
        readerView!!.setBackCamera()
        flashButton!!.isSelected = false

        // Stays hidden until a gallery image is loaded, and is hidden again when a result dialog
        // closes.
        imageView!!.visibility = View.GONE
        imageView!!.setOnQRCodeReadListener(resultListener)

        findViewById<ImageView>(R.id.qr_back).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.qr_flash).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.qr_gallery).setOnClickListener(clickListener)

        val pm = this.packageManager
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
            type = "image/*"
        }
        // The gallery button shows only if some app can pick images. INVISIBLE keeps the button's
        // space in the layout.
        if (pm.queryIntentActivities(intent, 0).size > 0) {
            findViewById<ImageView>(R.id.qr_gallery).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.qr_gallery).visibility = View.INVISIBLE
        }
    }

    /**
     * 打开相册后，监听图片的返回，用于显示二维码图片
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GALLERY_REQUEST_CODE && resultCode == RESULT_OK) {
            loadImageFrom(data)
        }
        // The flash button is reset whatever the picker returned, including a cancel.
        flashButton?.isSelected = false
    }

    override fun onResume() {
        super.onResume()
        Logger.log(TAG, "onResume")
        pointsOverlay!!.startScanAnimation()
        readerView!!.startCamera()
        // Stays suspended only while this screen is in front, because onPause sets it back to
        // false.
        LumosManager.getInstance().setSuspended(true)
        // Each resume starts the camera again, and the button is shown as off to match.
        flashButton?.isSelected = false
    }

    override fun onPause() {
        super.onPause()
        Logger.log(TAG, "onPause")
        // Leaving time is recorded before the camera and overlay animation are stopped.
        LastActivityTracker.recordLeaveTime()
        pointsOverlay!!.stopScanAnimation()
        readerView!!.stopCamera()
        LumosManager.getInstance().setSuspended(false)
    }

    override fun onBackPressed() {
        // R.id.qrdecoderview
        if (readerView != null) {
            // Decoding is turned off and the listener detached before super finishes the activity,
            // so no read arrives while it is closing.
            readerView!!.setQRDecodingEnabled(false)
            readerView!!.stopCamera()
            readerView!!.setOnQRCodeReadListener(null)
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        readerView!!.setQRDecodingEnabled(false)
        readerView!!.stopCamera()
        readerView!!.setOnQRCodeReadListener(null)
        imageView!!.setOnQRCodeReadListener(null)
    }

    override fun onQRCodeRead(text: String?, points: Array<PointF>?) {
        // Reads whose corner points fall outside the overlay are ignored, and decoding carries on.
        if (pointsOverlay!!.arePointsInside(points)) {
            pointsOverlay!!.setPoints(points)
            // Decoding stays off until the result dialog is dismissed. If a URL opens, the
            // activity finishes instead.
            readerView!!.setQRDecodingEnabled(false)

            QrCodeEvent.logScanSuccess()

            handleResult(text)
        }
    }

    private fun handleResult(text: String?) {
        // matches() needs the whole text to be a web URL. A URL with other words around it goes to
        // the plain dialog.
        if (WEB_URL.matcher(text).matches()) {
            // The camera stops before the URL is opened. If opening fails, the dialog appears with
            // the camera still stopped until the next resume.
            readerView!!.stopCamera()
            if (tryOpenUrl(text!!)) {
                finish()
            } else {
                showResultDialog(getString(R.string.fl_qr_scan_result_title), text, false)
            }
        } else {
            showResultDialog(getString(R.string.fl_qr_scan_result_title), text, false)
        }
    }

    private val clickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.qr_back -> finish()

                R.id.qr_flash -> {
                    // Switch flashlight ON/OFF
                    readerView!!.setTorchEnabled(!flashButton!!.isSelected)
                    // The reader has no torch getter, so the button's state is the torch's: it flips
                    // with each toggle.
                    flashButton!!.isSelected = !flashButton!!.isSelected

                    if (flashButton!!.isSelected) {
                        // Turning the torch on records a state change and turning it off reports
                        // its duration. Both calls pass the value 3.
                        FlashActiveEvent.recordStateChange(3)
                    } else {
                        FlashActiveEvent.reportDuration(3)
                    }
                }

                R.id.qr_gallery -> pickImage()
            }
        }
    }
    private val resultListener = object : QRCodeImageView.OnQRCodeReadListener {
        override fun onQRCodeRead(text: String?, points: Array<PointF>?) {
            // 回调方法是在线程中执行的，所以更新 UI 需要在主线程中执行
            AsyncThread.postToMain(Runnable {
                // Null or empty text means no code was found in the image. The user gets a dialog
                // with only an OK button, and the image is hidden at once.
                if (TextUtils.isEmpty(text)) {
                    showResultDialog(
                            getString(R.string.fl_qr_scan_no_result_title),
                            getString(R.string.fl_qr_scan_no_result_desc),
                            true)
                    imageView!!.visibility = View.GONE

                    QrCodeEvent.logScanFailure()
                } else {
                    handleResult(text)

                    // The same success event that a camera scan sends when it detects a code.
                    QrCodeEvent.logScanSuccess()
                }
            })
        }
    }

    /**
     * 打开相册后，监听图片的返回，用于显示二维码图片
     */
    private fun loadImageFrom(data: Intent?) {
        // The view is shown and given the picked URI. A null result intent leaves the image
        // hidden.
        data?.let {
            val imgUri: Uri? = data.data
            imageView!!.visibility = View.VISIBLE
            imageView!!.setImageURI(imgUri)
        }
    }

    private fun pickImage() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        // If no picker app exists, the failure is caught and nothing happens. The gallery button
        // is normally hidden in that case anyway.
        try {
            startActivityForResult(intent, GALLERY_REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {

        }

    }

    private fun tryOpenUrl(text: String): Boolean {
        // Empty text returns true, which handleResult treats as opened, so the activity would
        // finish.
        if (TextUtils.isEmpty(text)) {
            return true
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(text)
        // handleResult uses this result to choose between finishing the activity and showing the
        // result dialog.
        return IntentUtils.startPreferredApp(this, intent)
    }

    /**
     * With hasButton set, the dialog has a single OK button. Without it, the dialog has Back and
     * Copy. A null title falls back to the app name and null text to an empty string.
     */
    private fun showResultDialog(title: String?, text: String?, hasButton: Boolean) {
        val builder = MaterialDialog.Builder(this).titleColorRes(R.color.app_white).contentColorRes(R.color.app_white)
                .negativeColorRes(R.color.white)
                .positiveColorRes(R.color.lime).backgroundColorRes(R.color.dark_slate_gray)
                .titleGravity(GravityEnum.CENTER)
                .title(title ?: getString(R.string.fl_app_name)).content(text ?: "")

        // Both dialog kinds use this listener, so every dismissal re-enables decoding for the next
        // scan.
        val dismissListener = object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                imageView?.visibility = View.GONE
                readerView?.setQRDecodingEnabled(true)
            }
        }

        if (hasButton) {
            builder.positiveText(getString(R.string.fl_ok))
                    .dismissListener(dismissListener)
                    .onPositive(DismissCallbackOk)
        } else {
            builder.negativeText(getString(R.string.fl_back).uppercase())
                    .positiveText(getString(R.string.fl_copy).uppercase())
                    .dismissListener(dismissListener)
                    .onNegative(DismissCallbackNegative)
                    .onPositive(object : MaterialDialog.SingleButtonCallback {
                        // Copies the raw scanned text to the clipboard under the label "QRCode"
                        // and confirms with a toast.
                        override fun onClick(dialog: MaterialDialog, action: DialogAction) {
                            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val clip = ClipData.newPlainText("QRCode", text)
                            clipboard.primaryClip = clip
                            Toast.makeText(dialog.context, R.string.fl_copy_toast, Toast.LENGTH_SHORT).show()
                        }
                    })
        }
        builder.build().show()
    }

    private object DismissCallbackOk : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            dialog.dismiss()
        }
    }

    private object DismissCallbackNegative : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            dialog.dismiss()
        }
    }

    /*
    Cache for initializing views
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * As in the tutorial screen, a null lookup is stored as a miss and looked up again on the next
     * call.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var v = viewCache!![id]
        if (v == null) {
            v = findViewById(id)
            viewCache!![id] = v
        }
        return v
    }

    companion object {
        private val TAG = "QRPage"
        private val WEB_URL = Patterns.WEB_URL

        /**
         * onActivityResult loads an image only for this code with RESULT_OK.
         */
        private val GALLERY_REQUEST_CODE = 223
    }
}
