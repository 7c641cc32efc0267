/*
 * Checks that the overlay accepts a set of points only when their bounding box lies inside a
 * centred square frame. The frame exists only after the view has been laid out and drawn once.
 */
package flashlight.enlight.qrcode.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PointsOverlayViewTest {

    /**
     * Builds points from a flat list of x, y pairs: pts(1f, 2f, 3f, 4f) gives (1, 2) and (3, 4). A
     * trailing odd value is dropped because xy.size / 2 rounds down.
     */
    private fun pts(vararg xy: Float) = Array(xy.size / 2) { PointF(xy[2 * it], xy[2 * it + 1]) }

    @Test
    fun pointsCountOnlyWhenTheirBoxLiesInTheCentredFrame() {
        val overlay = PointsOverlayView(RuntimeEnvironment.getApplication())
        overlay.layout(0, 0, 1000, 1400)
        // No frame before the first draw.
        assertFalse(overlay.arePointsInside(pts(500f, 700f)))

        // Drawing once is what sets the frame. The bitmap matches the 1000 x 1400 layout given
        // above.
        overlay.draw(Canvas(Bitmap.createBitmap(1000, 1400, Bitmap.Config.ARGB_8888)))
        // The frame is 639 px square: x 180..819, y 380..1019.
        assertTrue(overlay.arePointsInside(pts(180f, 380f, 819f, 1019f, 500f, 700f)))
        // Each case below pairs the centre point with one point a single pixel past one edge of
        // the frame, so one stray point rejects the whole set.
        assertFalse(overlay.arePointsInside(pts(179f, 700f, 500f, 700f)))
        assertFalse(overlay.arePointsInside(pts(500f, 700f, 820f, 700f)))
        assertFalse(overlay.arePointsInside(pts(500f, 379f, 500f, 700f)))
        assertFalse(overlay.arePointsInside(pts(500f, 700f, 500f, 1020f)))
        // A null array is rejected rather than throwing.
        assertFalse(overlay.arePointsInside(null))
    }
}
