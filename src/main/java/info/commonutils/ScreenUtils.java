/*
 * Converts sizes against the real display metrics once init has stored them, and against a
 * 720x1280, density-2 fallback before that. The width and height factors compare the screen size
 * in dp with a 360x640 dp design (720x1280 at density 2) and are cached in public static fields.
 * init clears both factors after it stores the metrics.
 */
package info.commonutils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 屏幕相关工具类。
 */
public class ScreenUtils {


    /**
     * 以720x1280为基准的宽、高比例因子缓存。
     */
    public static Float widthScale = null;

    public static Float heightScale = null;

    private static DisplayMetrics displayMetrics = null;

    private static Resources resources = null;

    /**
     * Any unit not listed, including TypedValue.COMPLEX_UNIT_PX, gives 0.
     */
    private static float convertDimension(int unit, float value, DisplayMetrics displayMetrics) {
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_DIP:
            case TypedValue.COMPLEX_UNIT_SP:
                return TypedValue.applyDimension(unit, value, displayMetrics);
            case 6: // 像素值除以密度
                return value / displayMetrics.density;
            case 7: // 像素值除以字体缩放密度
                return value / displayMetrics.scaledDensity;
            case 8: { // 根据基准值1280 做适配
                float result = getHeightScale() * value;
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, result, displayMetrics);
            }
            case 9: {
                return getHeightScale() * value;
            }
            case 10: { // 根据基准值720 做适配
                float result = getWidthScale() * value;
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, result, displayMetrics);
            }
        }
        return 0f;
    }

    public static int dpToPx(float dp) {
        // Before init, the dp value is truncated and returned as pixels with no scaling.
        return !isInitialized() ? (int) dp : (int) convertDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * 根据屏幕密度计算以720p作为基准的宽的比例因子。
     */
    public static float getWidthScale() {
        if (widthScale == null) {
            // A 1080-pixel-wide screen at density 3 gives 1080*2/(3*720) = 1.0; at density 2.625
            // it gives about 1.14.
            widthScale = getScreenWidth() * 2f / (getDensity() * 720);
        }
        return widthScale;
    }

    public static float getHeightScale() {
        if (heightScale == null) {
            // Before init this is exactly 1.0 (1280*2/(2*1280)), and it stays cached until init
            // clears it.
            heightScale = getScreenHeight() * 2f / (getDensity() * 1280);
        }
        return heightScale;
    }

    public static int getScreenWidth() {
        return !isInitialized() ? 720 : displayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        return !isInitialized() ? 1280 : displayMetrics.heightPixels;
    }

    public static float getDensity() {
        return !isInitialized() ? 2 : displayMetrics.density;
    }


    public static boolean isInitialized() {
        return displayMetrics != null;
    }

    /**
     * Synchronized so that concurrent first calls store the metrics once; once they are stored,
     * later calls return true and keep the first metrics even when given another context.
     */
    public synchronized static boolean init(Context context) {
        if (displayMetrics != null) {
            return true;
        }
        if (context == null) {
            return false;
        }
        resources = context.getResources();
        if (resources == null) {
            return false;
        }
        displayMetrics = resources.getDisplayMetrics();
        // Factors cached from the fallback metrics before init are computed again.
        widthScale = null;
        heightScale = null;
        return displayMetrics != null;
    }
}
