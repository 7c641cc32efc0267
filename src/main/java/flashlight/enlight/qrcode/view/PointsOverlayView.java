/*
 * Paints a scanner overlay on top of whatever the base View draws: a translucent dim over the
 * whole view, a cleared square window with an outline and corner marks, an optional animated
 * gradient line sweeping down the window, optional marker dots, and a hint text below the window.
 * The window geometry is computed lazily inside draw, and the scan, hint and hit-test code all
 * read it from shared fields. startScanAnimation and stopScanAnimation drive the line position
 * through a ValueAnimator. arePointsInside lets callers test whether detected points fall within
 * the window.
 */
package flashlight.enlight.qrcode.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import flashlight.enlight.R;

public class PointsOverlayView extends View {

    private PointF[] points;
    private boolean showPoints = false;

    /**
     * Stays null until layoutScanFrame runs; until then arePointsInside returns false and
     * drawScanFrame draws nothing.
     */
    private Rect scanRect;

    private Paint framePaint, pointPaint, cornerPaint, scanLinePaint;
    private TextPaint hintPaint;
    private StaticLayout hintLayout;

    /**
     * viewWidth also serves as the layout flag: draw calls layoutScanFrame only while this is zero
     * or less.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private float cornerLength = 0;

    /**
     * Black at alpha 0x7f (127 of 255), so content underneath stays about half visible outside the
     * window.
     */
    private static final int dimColor = Color.argb(0x7f, 0, 0, 0);

    private boolean scanning = false;
    /**
     * Float copies of scanRect's edges, used by the line, the animator and the hint; scanY is the
     * line's current vertical position.
     */
    private float scanLeft = 0, scanY = 0, scanTop = 0, scanBottom = 0, scanWidth = 0;
    private float hintMarginTop = 0;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    private ValueAnimator scanAnimator = null;

    public PointsOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public PointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PointsOverlayView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Runs in every constructor, so all paints exist before the first draw; getDimension values
     * are already in pixels.
     */
    private void initPaints() {
        pointPaint = new Paint();
        pointPaint.setColor(Color.YELLOW);
        pointPaint.setStyle(Paint.Style.FILL);

        framePaint = new Paint();
        framePaint.setColor(0xffd0cece);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.qr_rect_stoke));

        cornerPaint = new Paint();
        cornerPaint.setColor(0xffff8000);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.qr_round_stoke));
        // Round caps make each corner stroke end in a half-circle instead of a square edge.
        cornerPaint.setStrokeCap(Paint.Cap.ROUND);

        scanLinePaint = new Paint();
        scanLinePaint.setStyle(Paint.Style.STROKE);
        // No colour is set here; the gradient shader attached in layoutScanFrame supplies it.
        scanLinePaint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.qr_rect_stoke));

        cornerLength = getContext().getResources().getDimension(R.dimen.qr_round_width);

        hintPaint = new TextPaint();
        hintPaint.setColor(Color.WHITE);
        hintPaint.setTextSize(getContext().getResources().getDimension(R.dimen.qr_hint_text_size));
        hintMarginTop = getResources().getDimension(R.dimen.qr_hint_margin_top);
    }

    /**
     * Replaces the array and requests a redraw; coordinates are used as view pixels, unchanged.
     */
    public void setPoints(PointF[] points) {
        this.points = points;
        invalidate();
    }

    /**
     * Builds the bounding box of the points, truncating coordinates to int, and checks that the
     * window contains it. Example: points (100,200), (300,250) and (150,400) give the box 100,200
     * to 300,400, which lies inside a window of 195,615 to 885,1305 only if moved; as given it
     * returns false.
     */
    public boolean arePointsInside(PointF[] points) {
        if (points == null || scanRect == null)
            return false;

        Rect rect = new Rect();
        rect.left = Integer.MAX_VALUE;
        rect.top = Integer.MAX_VALUE;
        rect.right = Integer.MIN_VALUE;
        rect.bottom = Integer.MIN_VALUE;

        for (PointF p : points) {
            if (p.x < rect.left) {
                rect.left = (int) p.x;
            }
            if (p.x > rect.right) {
                rect.right = (int) p.x;
            }
            if (p.y < rect.top) {
                rect.top = (int) p.y;
            }
            if (p.y > rect.bottom) {
                rect.bottom = (int) p.y;
            }
        }

        return scanRect.contains(rect);
    }

    /**
     * The window is a square whose side is 63.9% of the width, centred both ways. Example:
     * 1080x1920 gives side (int)690.12 = 690, left 195, right 885, top 615, bottom 1305.
     */
    private void layoutScanFrame() {
        viewWidth = getWidth();
        viewHeight = getHeight();

        if (viewWidth > 0) {
            scanRect = new Rect();
            int scanRectSize = (int) (viewWidth * 0.639f);
            scanRect.left = (viewWidth - scanRectSize) / 2;
            scanRect.right = scanRect.left + scanRectSize;
            scanRect.top = (viewHeight - scanRectSize) / 2;
            scanRect.bottom = scanRect.top + scanRectSize;

            scanLeft = scanRect.left;
            scanWidth = scanRect.width();
            scanTop = scanRect.top;
            scanBottom = scanRect.bottom;

            // Horizontal gradient in one orange whose alpha rises from transparent at the left
            // edge to opaque at 48% and back to transparent at the right edge; CLAMP keeps the end
            // colours beyond the window.
            final Shader scanShader =
                    new LinearGradient(scanLeft, 0, scanLeft + scanWidth, 0, new int[]{0x00ff8000,
                            0xbfff8000, 0xffff8000, 0xbcff8000, 0x00ff8000}, new float[]{0, 20 / 100f,
                            48 / 100f, 77 / 100f, 1f}, Shader.TileMode.CLAMP);
            scanLinePaint.setShader(scanShader);

            // Wrapped to the window width and centred, so the hint never spills past the frame's
            // sides.
            hintLayout =
                    new StaticLayout(getContext().getString(R.string.fl_qr_scan_hint), hintPaint,
                            (int) scanWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        }
    }

    private void drawScanFrame(Canvas canvas) {
        if (scanRect == null || scanRect.width() <= 0)
            return;

        //draw frame
        framePaint.setStyle(Paint.Style.FILL);
        // CLEAR sets the window's pixels to transparent, erasing the dim painted just before; this
        // must run after drawColor in draw.
        framePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(scanRect, framePaint);

        // Restores stroke style and normal blending so the outline paints on top instead of
        // clearing.
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setXfermode(null);
        canvas.drawRect(scanRect, framePaint);

        drawCorner(canvas);

    }

    // two short strokes at each corner of the scan frame
    private void drawCorner(Canvas canvas) {
        // Each pair starts at a corner and runs inward by cornerLength along both edges; drawn
        // after the outline so it sits on top.
        canvas.drawLine(scanRect.left, scanRect.top, scanRect.left + cornerLength, scanRect.top, cornerPaint);
        canvas.drawLine(scanRect.left, scanRect.top, scanRect.left, scanRect.top + cornerLength, cornerPaint);

        canvas.drawLine(scanRect.right, scanRect.top, scanRect.right - cornerLength, scanRect.top, cornerPaint);
        canvas.drawLine(scanRect.right, scanRect.top, scanRect.right, scanRect.top + cornerLength, cornerPaint);

        canvas.drawLine(scanRect.left, scanRect.bottom, scanRect.left + cornerLength, scanRect.bottom, cornerPaint);
        canvas.drawLine(scanRect.left, scanRect.bottom, scanRect.left, scanRect.bottom - cornerLength, cornerPaint);

        canvas.drawLine(scanRect.right, scanRect.bottom, scanRect.right - cornerLength, scanRect.bottom, cornerPaint);
        canvas.drawLine(scanRect.right, scanRect.bottom, scanRect.right, scanRect.bottom - cornerLength, cornerPaint);
    }

    /**
     * Overrides draw, not onDraw, so everything here lands over what super.draw painted; the order
     * dim, window, line, dots, hint sets the stacking.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawColor(dimColor);

        if (viewWidth <= 0)
            layoutScanFrame();
        drawScanFrame(canvas);

        if (scanning) {
            // The line spans the window width at the animated height.
            canvas.drawLine(scanLeft, scanY, scanLeft + scanWidth, scanY, scanLinePaint);
        }

        if (showPoints && points != null) {
            for (PointF p : points) {
                // Fixed 10 px radius regardless of screen density.
                canvas.drawCircle(p.x, p.y, 10, pointPaint);
            }
        }

        if (hintLayout != null) {
            canvas.save();
            // Moves the origin to the window's left edge, hintMarginTop below its bottom, so the
            // layout draws from there.
            canvas.translate(scanLeft, scanBottom + hintMarginTop);
            hintLayout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Restarts cleanly if already running; each sweep takes 3000 ms and repeats forever. Example:
     * progress 0.5 with top 615 and bottom 1305 gives scanY 960. Before layout, scanTop and
     * scanBottom are 0, but the listener rereads them each frame.
     */
    public void startScanAnimation() {
        if (scanAnimator != null && scanAnimator.isRunning()) {
            stopScanAnimation();
        }

        scanAnimator = ValueAnimator.ofFloat(0, 1.0f);
        scanAnimator.setInterpolator(new LinearInterpolator());
        scanAnimator.setDuration(3000);
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                scanY = scanTop + (scanBottom - scanTop) * progress;
                // postInvalidate is usable from any thread, unlike invalidate.
                postInvalidate();
            }
        });

        scanAnimator.start();
        scanning = true;
    }

    /**
     * Drops the animator so the next start builds a fresh one; the redraw removes the line.
     */
    public void stopScanAnimation() {
        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.cancel();
        }
        scanAnimator = null;
        scanning = false;
        postInvalidate();
    }
}
