/*
 * Reports the screen height from cached DisplayMetrics, returning a fixed 1280 pixels until the
 * metrics are set.
 */
package info.commonutils.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DisplayHelper {

	private static Resources resources = null;

	private static DisplayMetrics metrics = null;

	public static int getScreenHeight() {
		if (!isInitialized()) {
			return 1280;
		}

		return metrics.heightPixels;
	}

	public static boolean isInitialized() {
		return metrics != null;
	}

}
