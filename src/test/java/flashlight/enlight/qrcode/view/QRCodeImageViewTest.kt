/*
 * Feeds images to the view by URI and checks two things: the text its decoder reports through the
 * read listener, and the width of the bitmap it ends up showing. Each read sets the image, lets
 * the worker and main threads go idle, then takes one result from the queue the listener fills.
 * Every read therefore expects a callback, since remove() throws on an empty queue.
 */
package flashlight.enlight.qrcode.view

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import flashlight.enlight.qrcode.galleryUri
import flashlight.enlight.qrcode.idleWorkerAndMain
import flashlight.enlight.qrcode.qrPng
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QRCodeImageViewTest {

    private val view = QRCodeImageView(RuntimeEnvironment.getApplication())
    private val results = LinkedBlockingQueue<String>()

    init {
        view.setOnQRCodeReadListener(object : QRCodeImageView.OnQRCodeReadListener {
            override fun onQRCodeRead(text: String?, points: Array<PointF>?) {
                results.add(text ?: "<none>")
            }
        })
    }

    /** Shows the image under [uri] and returns what the decoder read from it. */
    private fun read(uri: Uri?): String {
        view.setImageURI(uri)
        idleWorkerAndMain()
        return results.remove()
    }

    /**
     * The width of the displayed bitmap shows whether the image was sampled down on loading.
     */
    private fun shownWidth() = (view.drawable as BitmapDrawable).bitmap.width

    @Test
    fun colourImageOfOddSizeIsReadThroughItsLuminance() {
        // Blue modules are darker than a red ground only when red weighs more than blue (BT.601).
        assertEquals("lumos", read(galleryUri(qrPng("lumos", 301, Color.BLUE, Color.RED), "odd")))
        assertEquals(301, shownWidth())
    }

    @Test
    fun largeImagesAreSampledDownByPowersOfTwo() {
        assertEquals("500", read(galleryUri(qrPng("500", 500), "500")))
        assertEquals(500, shownWidth())
        // Traced from the assertions: 500 is kept whole, 1500 / 2 = 750, and 2100 / 4 = 525.
        assertEquals("1500", read(galleryUri(qrPng("1500", 1500), "1500")))
        assertEquals(750, shownWidth())
        assertEquals("2100", read(galleryUri(qrPng("2100", 2100), "2100")))
        assertEquals(525, shownWidth())
    }

    @Test
    fun missingImageReadsAsNoResult() {
        assertEquals("<none>", read(null))
        // Bytes that form no image still produce a callback, with no text.
        assertEquals("<none>", read(galleryUri(ByteArray(16), "junk")))
        val refused = Uri.parse("content://media/external/images/media/refused")
        // The resolver throws SecurityException for this URI. The read must still end in a
        // listener call with null text, or the remove() in read throws.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver)
            .registerInputStreamSupplier(refused) { throw SecurityException("no access") }
        assertEquals("<none>", read(refused))
    }
}
