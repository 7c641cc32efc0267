/*
 * Tests QRCodeActivity on a device with a back camera, a flash camera and a gallery handler, all
 * set up before each test. Codes arrive by two routes. In the first, pick taps the gallery button,
 * answers the recorded ACTION_PICK request with a content URI serving a PNG from qrPng, and runs
 * the worker thread and the main looper. In the second, onQRCodeRead is called directly with
 * points from framePoints. Outcomes are read from started activities, the latest MaterialDialog,
 * the clipboard and toasts. The flash test also reads the reader's camera parameters and report
 * events.
 */
package flashlight.enlight.qrcode

import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Looper
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import flashlight.enlight.R
import flashlight.enlight.control2.LumosManager
import flashlight.enlight.report.core.ReportBase
import flashlight.enlight.report.core.ReportSink
import info.commonutils.thread.AsyncThread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentLinkedQueue

/** Writes [text] as a QR code PNG of [size] pixels, [dark] modules on [light]. */
fun qrPng(text: String?, size: Int = 400, dark: Int = Color.BLACK, light: Int = Color.WHITE): ByteArray {
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    // The image starts all light; with null text nothing is drawn, giving an image with no code.
    bitmap.eraseColor(light)
    if (text != null) {
        // QRCodeWriter scales the code, margin included, to size×size, so the matrix maps one cell
        // to one pixel.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        for (y in 0 until size) for (x in 0 until size) if (matrix[x, y]) bitmap.setPixel(x, y, dark)
    }
    // PNG is lossless, so the quality of 100 has no effect.
    return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
}

/** Lets the content resolver serve [png] under a media URI, as the gallery returns it. */
fun galleryUri(png: ByteArray, name: String = "1"): Uri {
    val uri = Uri.parse("content://media/external/images/media/$name")
    // The supplier opens a new stream over the same bytes on each read.
    shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { png.inputStream() }
    return uri
}

/** Runs what the default worker thread holds, then the main looper. */
fun idleWorkerAndMain() {
    // The worker runs first, so results it posts to the main thread are queued before the main
    // looper idles.
    shadowOf(AsyncThread.getDefault().looper).idle()
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QRCodeActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<QRCodeActivity>
    private val activity get() = controller.get()

    @Before
    fun deviceWithBackCameraAndGallery() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        // The legacy Camera info serves the reader; the camera2 characteristics serve the torch.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val torch = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(torch).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cameraManager).addCamera("0", torch)
        val gallery = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "gallery.Pick" }
        }
        // A handler for the exact intent the gallery button sends; the first test expects that
        // button to be visible.
        shadowOf(app.packageManager).addResolveInfoForIntent(galleryIntent(), gallery)
        controller = Robolectric.buildActivity(QRCodeActivity::class.java).setup()
        // Runs work posted during startup before each test begins.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private val cameraManager get() = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    private fun galleryIntent() =
        Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*")

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /** Taps the gallery button and returns [png] as the picked image. */
    private fun pick(png: ByteArray) {
        view<View>(R.id.qr_gallery).performClick()
        // The activity's own started-for-result record, checked to be the pick.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, request.intent.action)
        // Clears the app-wide queue so that nextStartedActivity later shows only what the scan
        // result opened.
        shadowOf(app).clearNextStartedActivities()
        // Delivers RESULT_OK with the URI as data, as a gallery would return it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(galleryUri(png)))
        idleWorkerAndMain()
    }

    /**
     * Null when no dialog has been shown; a dialog of another type makes the cast throw.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog?

    /** Draws the screen once, which lays out the scan frame, and gives a point list around its centre. */
    private fun framePoints(dx: Float): Array<PointF> {
        val decor = activity.window.decorView
        decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
        val overlay = view<View>(R.id.overlayView)
        // dx moves the points sideways; 10,000 px puts them beyond any frame on screen.
        val cx = overlay.width / 2f + dx
        val cy = overlay.height / 2f
        // Three points 40 px apart around the shifted centre.
        return arrayOf(PointF(cx - 20, cy - 20), PointF(cx + 20, cy - 20), PointF(cx - 20, cy + 20))
    }

    @Test
    fun urlCodeFromGalleryIsOpenedAndClosesScanner() {
        assertEquals(View.VISIBLE, view<View>(R.id.qr_gallery).visibility)
        assertEquals(View.GONE, view<View>(R.id.ivQRCode).visibility)

        // A web URL is expected to open as ACTION_VIEW and to finish the scanner.
        pick(qrPng("https://example.com/lumos?x=1"))

        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://example.com/lumos?x=1"), opened.data)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun textCodeShowsResultWhoseCopyFillsClipboard() {
        pick(qrPng("Hello, lumos"))

        // The picked image is shown for a text result, but not when no code was found.
        assertEquals(View.VISIBLE, view<View>(R.id.ivQRCode).visibility)
        val result = dialog()!!
        assertTrue(result.isShowing)
        assertEquals("Hello, lumos", result.contentView!!.text.toString())
        assertEquals("COPY", result.getActionButton(DialogAction.POSITIVE).text.toString())
        assertEquals("BACK", result.getActionButton(DialogAction.NEGATIVE).text.toString())

        // COPY puts the text on the clipboard and shows a toast, without opening anything or
        // finishing the activity.
        result.getActionButton(DialogAction.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Hello, lumos", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(app.getString(R.string.fl_copy_toast), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun imageWithoutCodeShowsNoResultAndOkReturnsToScanning() {
        // An image with no code in it.
        pick(qrPng(null))

        val noResult = dialog()!!
        assertEquals(app.getString(R.string.fl_qr_scan_no_result_desc), noResult.contentView!!.text.toString())
        assertEquals(View.GONE, view<View>(R.id.ivQRCode).visibility)
        noResult.getActionButton(DialogAction.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(noResult.isShowing)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun readerResultCountsOnlyInsideTheFrameAndWebAddressesOpen() {
        // Outside the frame: ignored.
        activity.onQRCodeRead("https://example.com/", framePoints(10_000f))
        assertNull(shadowOf(app).nextStartedActivity)
        assertNull(dialog())

        // Text that is no web address: the result dialog.
        activity.onQRCodeRead("WIFI:S:home;P:secret;;", framePoints(0f))
        assertEquals("WIFI:S:home;P:secret;;", dialog()!!.contentView!!.text.toString())
        assertNull(shadowOf(app).nextStartedActivity)
        // BACK closes the result before the next read.
        dialog()!!.getActionButton(DialogAction.NEGATIVE).performClick()

        // A web address without a scheme still matches and is handed on.
        activity.onQRCodeRead("www.example.com/page", framePoints(0f))
        // The data is the raw text, with no scheme added.
        assertEquals(Uri.parse("www.example.com/page"), shadowOf(app).nextStartedActivity.data)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun webAddressNothingOpensFallsBackToResultDialog() {
        // With checkActivities on, startActivity throws when nothing resolves the intent, so the
        // URL cannot open and the text shows in the dialog instead.
        shadowOf(app).checkActivities(true)
        activity.onQRCodeRead("http://example.com/", framePoints(0f))
        assertEquals("http://example.com/", dialog()!!.contentView!!.text.toString())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun flashButtonFlipsReaderTorchAndScreenSuspendsFlashModules() {
        val events = ConcurrentLinkedQueue<String>()
        // Records action/item from each enlight_flash_active event.
        ReportBase.registerReporter(object : ReportSink {
            override fun send(name: String, shared: Map<String, String>?, extras: Map<String, String>?, instant: Boolean) {
                if (name == "enlight_flash_active") events.add(extras!!["action"] + "/" + extras["item"])
            }
        })
        val reader = view<QRCodeReaderView>(R.id.qrdecoderview)
        // Called by hand because no real surface is created; torchMode reads the camera the reader
        // opens.
        reader.surfaceCreated(reader.holder)
        val flash = view<View>(R.id.qr_flash)

        flash.performClick()
        assertTrue(flash.isSelected)
        // Checked only as not OFF, not as one particular mode.
        assertNotEquals(Camera.Parameters.FLASH_MODE_OFF, torchMode(reader))
        flash.performClick()
        assertFalse(flash.isSelected)
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torchMode(reader))
        // Reports are sent on the report thread; idling it delivers them: "1/3" for on, then "2/3"
        // for off.
        shadowOf(AsyncThread.getReport().looper).idle()
        assertEquals(listOf("1/3", "2/3"), events.toList())

        // In front, the flash modules are suspended; leaving releases them.
        LumosManager.getInstance().turnOn(1)
        // While the scanner is in front, the module is refused.
        assertEquals(0, LumosManager.getInstance().getModuleCount())
        controller.pause()
        LumosManager.getInstance().turnOn(1)
        // After pause, the same turnOn is kept and lights the torch.
        assertEquals(1, LumosManager.getInstance().getModuleCount())
        assertTrue(shadowOf(cameraManager).getTorchMode("0"))
        // Leaves no module on for later tests.
        LumosManager.getInstance().turnOff(1)
    }

    /** The flash mode of the camera the reader opened (the library keeps it to itself). */
    private fun torchMode(reader: QRCodeReaderView): String? {
        fun Any.field(name: String) = javaClass.getDeclaredField(name).also { it.isAccessible = true }.get(this)
        // Follows private fields by reflection: the reader's camera manager, its opened camera,
        // then the Camera inside it.
        val openCamera = reader.field("mCameraManager")!!.field("openCamera")!!
        return (openCamera.field("camera") as Camera).parameters.flashMode
    }
}
