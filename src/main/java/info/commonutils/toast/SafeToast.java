/*
 * Shows a toast through WindowToast and the shared ToastManager queue on API 19 (KitKat) and
 * later, and through the platform Toast on older releases. Only one of the two fields is set,
 * chosen by the same version check that every method repeats. As a result, the branch a method
 * takes always matches the object that exists.
 */
package info.commonutils.toast;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

public class SafeToast {

	WindowToast windowToast;
	Toast toast;

	public SafeToast(final Context context) {
		// The window type is worked out from the context here even when the platform Toast ends up
		// being used.
		final int windowType = WindowToast.getWindowType(context);
		if(supportsWindowToast()) {
			windowToast = new WindowToast(context, windowType);
		} else {
			toast = new Toast(context);
		}
	}

	public SafeToast(final Context context, final int windowType) {
		if(supportsWindowToast()) {
			windowToast = new WindowToast(context, windowType);
		} else {
			toast = new Toast(context);
		}
	}

	public void show() {
		if(supportsWindowToast()) {
			windowToast.show();
		} else {
			// Exceptions from the platform Toast are swallowed, so show never fails the caller.
			try {
				toast.show();
			} catch (Exception ignored) {
			}
		}
	}

	public void setView(View view) {
		if(supportsWindowToast()) {
			windowToast.setView(view);
		} else {
			toast.setView(view);
		}
	}

	public void setDuration(int duration) {
		if(supportsWindowToast()) {
			windowToast.setDuration(duration);
		} else {
			toast.setDuration(duration);
		}
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		if(supportsWindowToast()) {
			windowToast.setGravity(gravity, xOffset, yOffset);
		} else {
			toast.setGravity(gravity, xOffset, yOffset);
		}
	}

	/**
	 * Whether to use WindowToast instead of builtin Toast
	 */
	private static boolean supportsWindowToast() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
