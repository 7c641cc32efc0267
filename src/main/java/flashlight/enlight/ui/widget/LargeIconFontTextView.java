package flashlight.enlight.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;

public class LargeIconFontTextView extends IconFontTextView {

    /**
     * Text sizes above this pixel limit are drawn through a bitmap when hardware accelerated.
     */
    private static int textSizeLimit;

    static {
        // Limits are picked per device product name, with 630 for any other device.
        String product = Build.PRODUCT;
        if (product.equals("hammerhead")) {
            textSizeLimit = 1437;
        } else if (product.equals("dlx")) {
            textSizeLimit = 861;
        } else {
            textSizeLimit = 630;
        }
    }

    private Bitmap cache;

    public LargeIconFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LargeIconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LargeIconFontTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean hw = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            hw = canvas.isHardwareAccelerated();
        }
        float textSize = getTextSize();
        boolean isLargePX = (getTextSize() > textSizeLimit);
        boolean useBitmap = hw && isLargePX;
        // Large glyphs are rendered in software onto a bitmap, then copied onto the hardware
        // canvas. The bitmap is kept for the next frames, which draw the current state into it
        // again; only a new size makes a new one.
        if (useBitmap) {
            if (cache == null || cache.getWidth() != getWidth() || cache.getHeight() != getHeight()) {
                cache = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            }
            cache.eraseColor(Color.TRANSPARENT);
            Canvas newCanvas = new Canvas(cache);
            super.onDraw(newCanvas);

            canvas.drawBitmap(cache, 0, 0, null);
        } else {
            super.onDraw(canvas);
        }
    }
}
