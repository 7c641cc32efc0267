/*
 * Shows an image chosen by URI and scans it for a QR code. setImageURI does the work on
 * AsyncThread's default runner. It first decodes a downsampled bitmap, posts it to the main thread
 * for display and converts its pixels to an NV21-style YUV buffer. ZXing's QRCodeReader then
 * decodes that buffer. Every outcome ends in exactly one listener call carrying the decoded text,
 * or null on any failure, and this call comes from the background runnable rather than the main
 * thread.
 */
package flashlight.enlight.qrcode.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.ChecksumException
import com.google.zxing.DecodeHintType
import com.google.zxing.FormatException
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import info.commonutils.log.Logger
import info.commonutils.thread.AsyncThread
import java.io.InputStream

class QRCodeImageView : ImageView {

    private val logTag = "QRCodeImageView"

    /**
     * Created lazily by getReader and reused for every later scan.
     */
    private var reader: QRCodeReader? = null
    private var listener: OnQRCodeReadListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        Logger.debug(logTag, "constructed")
    }

    /**
     * Any failure, whether a null URI, an unreadable stream, no code or empty text, reaches the
     * listener as null text. No exception is thrown to the caller.
     */
    override fun setImageURI(uri: Uri?) {
        AsyncThread.getDefault().post(Runnable {
            val bitmap = uri?.let { decodeFromUri(it) }
            if (bitmap == null) {
                notifyReadFailed()
            } else {
                // Display is queued on the main thread while scanning continues here, so the
                // listener may be called before the image is drawn.
                setImageBitmapInMainThread(bitmap)
                val result = scanSafely(bitmap)
                if (result != null) {
                    if (TextUtils.isEmpty(result.text)) {
                        notifyReadFailed()
                    } else {
                        notifyResult(result)
                    }
                } else {
                    notifyReadFailed()
                }
            }
        })
    }

    private fun setImageBitmapInMainThread(bitmap: Bitmap) {
        AsyncThread.postToMain(Runnable { setImageBitmap(bitmap) })
    }

    private fun notifyResult(result: Result) {
        val listener = listener
        // Points are always passed as null; only the text is reported.
        listener?.onQRCodeRead(result.text, null)
    }

    private fun notifyReadFailed() {
        val listener = listener
        listener?.onQRCodeRead(null, null)
    }

    fun setOnQRCodeReadListener(listener: OnQRCodeReadListener?) {
        this.listener = listener
    }

    private fun createOptions(): BitmapFactory.Options {
        val options = BitmapFactory.Options()
        // inJustDecodeBounds starts true so the first decode only fills outWidth and outHeight;
        // decodeFromUri clears it before the real decode.
        options.inJustDecodeBounds = true
        options.inDither = true
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        return options
    }

    /**
     * Rounds down to a power of two, as inSampleSize expects. For example, 2.93 floors to 2 and
     * gives 2, and 5.86 floors to 5 and gives 4. A size below 1 floors to 0, and highestOneBit(0)
     * is 0, so the result falls back to 1.
     */
    private fun sampleSize(size: Double): Int {
        return Integer.highestOneBit(Math.floor(size).toInt()).takeIf { it != 0 } ?: 1
    }

    private fun decodeFromUri(uri: Uri): Bitmap? {
        var inputStream: InputStream = try {
            context.contentResolver.openInputStream(uri)!!
        } catch (e: Exception) {
            return null
        }

        var bitmap: Bitmap? = null
        try {
            // first pass only reads the image bounds
            val options = createOptions()
            // The bounds pass consumes the stream, so it is closed and the URI reopened before the
            // pixel decode.
            BitmapFactory.decodeStream(inputStream, null, options)
            inputStream.close()
            inputStream = context.contentResolver.openInputStream(uri)!!

            options.inJustDecodeBounds = false
            val maxSide = if (options.outHeight > options.outWidth) options.outHeight else options.outWidth
            // Caps the longer side near 512 px. For example, a 3000 px side gives 3000/512 = 5.86,
            // a sample size of 4 and a 750 px side, while sides up to 512 are decoded at full
            // size.
            options.inSampleSize = sampleSize(if (maxSide > 512.0) maxSide / 512.0 else 1.0)
            bitmap = BitmapFactory.decodeStream(inputStream, null, options)
        } catch (e: Exception) {
            return bitmap
        } finally {
            inputStream.close()
        }
        return bitmap
    }

    /**
     * Writes a Y plane of width*height bytes, followed by interleaved V,U pairs for every second
     * pixel of every second row. For a 4x4 image that is 16 + 8 = 24 bytes, which is
     * width*height*3/2. The chroma test uses the running index instead of the column, so it
     * matches only when width is even, and readQRCode ensures that.
     */
    private fun encodeYuv(yuv: ByteArray, argb: IntArray, width: Int, height: Int) {

        /**
         * Alpha = ( argb & 0xff000000 ) >> 24
         * Red = ( argb & 0x00ff0000 ) >> 16
         * Green = ( argb & 0x0000ff00 ) >> 8
         * Blue  = ( argb & 0x000000ff ) >> 0
         */

        val frameSize = width * height
        var yIndex = 0
        var uvIndex = frameSize
        var a: Int
        var R: Int
        var G: Int
        var B: Int
        var y: Int
        var u: Int
        var v: Int
        var index = 0
        for (j in 0 until height) {
            for (i in 0 until width) {
                // a is not used obviously
                a = argb[index] and -0x1000000 shr 24
                R = argb[index] and 0xff0000 shr 16
                G = argb[index] and 0xff00 shr 8
                B = argb[index] and 0x0000ff shr 0

                // Integer RGB-to-YUV conversion with rounding (+128, shr 8), clamped to 0..255
                // below.
                y = (66 * R + 129 * G + 25 * B + 128 shr 8) + 16
                u = (-38 * R - 74 * G + 112 * B + 128 shr 8) + 128
                v = (112 * R - 94 * G - 18 * B + 128 shr 8) + 128

                yuv[yIndex++] = (if (y < 0) 0 else if (y > 255) 255 else y).toByte()
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv[uvIndex++] = (if (v < 0) 0 else if (v > 255) 255 else v).toByte()
                    yuv[uvIndex++] = (if (u < 0) 0 else if (u > 255) 255 else u).toByte()
                }
                index++
            }
        }
    }

    private fun readQRCode(bitmap: Bitmap?): Result? {
        if (bitmap == null) {
            return null
        }
        var result: Result? = null
        val width = bitmap.width
        val height = bitmap.height

        // Odd dimensions are trimmed by one pixel, dropping the last column or row, so the 2x2
        // chroma sampling lines up.
        val even_width = width - width % 2
        val even_height = height - height % 2


        val pixels = IntArray(even_width * even_height)
        val yuvs = ByteArray(even_width * even_height * 3 / 2)


        bitmap.getPixels(pixels, 0, even_width, 0, 0, even_width, even_height)

        encodeYuv(yuvs, pixels, even_width, even_height)

        // PlanarYUVLuminanceSource reads only the luminance plane; the chroma bytes are written
        // but are not what the decoder uses.
        val source = PlanarYUVLuminanceSource(yuvs, even_width, even_height, 0, 0, even_width, even_height, false)

        val binarizer = HybridBinarizer(source)
        val binaryBitmap = BinaryBitmap(binarizer)
        var hint: MutableMap<DecodeHintType, Any>? = null
        hint = HashMap()

        // Expected decode failures are logged and leave result null; other exceptions propagate to
        // scanSafely.
        try {
            result = getReader().decode(binaryBitmap, hint)
        } catch (e: ChecksumException) {
            Logger.debug(logTag, "[Photo] result : ChecksumException")
        } catch (e: NotFoundException) {
            Logger.debug(logTag, "[Photo] result : NotFoundException")
        } catch (e: FormatException) {
            Logger.debug(logTag, "[Photo] result : FormatException")
        }

        return result
    }

    private fun getReader(): QRCodeReader {
        if (reader == null) {
            reader = QRCodeReader()
        }
        return reader!!
    }

    /**
     * Catches any exception from conversion or decoding and returns null, so the background
     * runnable always reaches a listener call.
     */
    private fun scanSafely(bitmap: Bitmap?): Result? {
        var result: Result? = null
        try {
            if (bitmap != null) {
                result = readQRCode(bitmap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    interface OnQRCodeReadListener {
        fun onQRCodeRead(text: String?, points: Array<PointF>?)
    }

}
