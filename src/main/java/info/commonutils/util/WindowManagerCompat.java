/*
 * Reaches android.view.WindowManagerGlobal through Reflect. create calls its static getInstance
 * once and keeps the returned object, and trimMemory calls trimMemory(int) on that object.
 */
package info.commonutils.util;

import android.annotation.TargetApi;
import android.os.Build;

public class WindowManagerCompat {

	private Object windowManager;

	public static WindowManagerCompat create() throws Reflect.ReflectException {
		WindowManagerCompat windowManagerCompat = new WindowManagerCompat();
		windowManagerCompat.windowManager = Reflect.forName("android.view.WindowManagerGlobal").invoke("getInstance");
		return windowManagerCompat;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void trimMemory(int level) throws Reflect.ReflectException {
		// Throws UnsupportedOperationException below Lollipop before any reflective call is made.
		Preconditions.checkApiLevel(Build.VERSION_CODES.LOLLIPOP, Integer.MAX_VALUE);
		Reflect.forName("android.view.WindowManagerGlobal", windowManager).invoke("trimMemory",
				int.class, level);
	}
}
