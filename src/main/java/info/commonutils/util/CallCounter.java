/*
 * Keeps a per-name tally of calls in a static map, with one lock guarding it. count adds one to a
 * name's total and ignores null or empty names. trimRunnable, when run, asks WindowManagerGlobal
 * to trim memory on Lollipop and later, but only while the map holds no counts.
 */
package info.commonutils.util;

import android.content.ComponentCallbacks2;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CallCounter {

	private static final String TAG = CallCounter.class.getSimpleName();
	private static final Object lock = new Object();

	private static Map<String, Long> counts = new HashMap<>();

	private static Runnable trimRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (lock) {

				if (Looper.getMainLooper() != Looper.myLooper()) {

				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && counts.size() <= 0) {
					try {
						WindowManagerCompat.create().trimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
					} catch (Reflect.ReflectException ignored) {

					}
				}
			}
		}
	};

	public static void count(String name) {
		if (TextUtils.isEmpty(name)) {
			return;
		}

		synchronized (lock) {
			long value;
			// The first call for a name stores 1, and each later call adds one, so three calls
			// leave 3.
			if (counts.containsKey(name)) {
				value = counts.get(name);
				value += 1;
			} else {
				value = 1;
			}
			counts.put(name, value);
		}
	}

}
