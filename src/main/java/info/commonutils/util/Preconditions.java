/*
 * Holds small runtime checks: logIfNull logs an error for a null object without throwing, and
 * checkApiLevel throws UnsupportedOperationException unless the device API level lies between min
 * and max inclusive.
 */
package info.commonutils.util;

import android.os.Build;
import android.util.Log;

public final class Preconditions {

	private static final String TAG = Preconditions.class.getCanonicalName();

	public static void logIfNull(Object object, String errorMessage) {
		if (object == null) {
			Log.e(TAG, errorMessage);
		}
	}

	/**
	 * For example, min LOLLIPOP with max Integer.MAX_VALUE accepts every release from Lollipop on.
	 */
	public static void checkApiLevel(final int min, final int max) {
		if (Build.VERSION.SDK_INT < min) {
			throw new UnsupportedOperationException("API level invalid: Current=" + Build.VERSION.SDK_INT
					+ " min=" + min + " max=" + max);
		}

		if (Build.VERSION.SDK_INT > max) {
			throw new UnsupportedOperationException("API level invalid: Current=" + Build.VERSION.SDK_INT
					+ " min=" + min + " max=" + max);
		}
	}

}
