/*
 * Shows a view as a toast by adding it directly to the WindowManager, leaving the timing to
 * ToastManager. WindowToast holds the view and duration the caller sets. show hands these to a
 * ToastWrapper, which ToastManager then calls show and hide on. The wrapper posts both calls to a
 * Handler on the thread that created it. There, handleShow swaps the old view out of the window
 * for the new one, and handleHide removes it. getWindowType picks the window type from the release
 * and the overlay permission.
 */
package info.commonutils.toast;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import info.commonutils.R;
import app.commonutils.rate.Toaster;
import info.commonutils.util.CallCounter;

public class WindowToast {

	final Context context;
	final ToastWrapper wrapper;
	View view;
	int duration;

	public WindowToast(final Context context, final int windowType) {
		this.context = context;
		wrapper = new ToastWrapper(windowType);
		try {
			// The default vertical offset comes from a dimension resource; if the lookup throws,
			// the offset stays 0.
			wrapper.yOffset = context.getResources().getDimensionPixelSize(R.dimen.toast_y_offset);
		} catch (Exception ignored) {
		}
	}

	public void show() {
		if (view == null) {
			throw new RuntimeException("setView must have been called");
		}

		// The same wrapper is passed on every show, so ToastManager sees one callback per
		// WindowToast, and a repeated show updates its duration instead of queueing it twice.
		wrapper.nextView = view;
		ToastManager.getInstance().show(wrapper, duration);
	}

	public void setView(View view) {
		this.view = view;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		wrapper.gravity = gravity;
		wrapper.xOffset = xOffset;
		wrapper.yOffset = yOffset;
	}

	@TargetApi(Build.VERSION_CODES.M)
	static int getWindowType(Context context) {
		// The inner check on N is always true once the outer check on N_MR1 passes, so overlay type
		// needs N_MR1 or higher plus the overlay permission. Every other case uses TYPE_TOAST.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				if (Settings.canDrawOverlays(context)) {
					return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				}
			}
		}
		return WindowManager.LayoutParams.TYPE_TOAST;
	}

	/**
	 * Draws the toast window itself. Because show and hide are only posted to one Handler,
	 * handleShow and handleHide run one after another on that Handler's thread.
	 */
	private static class ToastWrapper implements Toaster {

		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		final Handler handler;

		final Runnable showRunnable = new Runnable() {
			@Override
			public void run() {
				handleShow();
			}
		};

		final Runnable hideRunnable = new Runnable() {
			@Override
			public void run() {
				handleHide();
				nextView = null;
			}
		};

		int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		int xOffset;
		int yOffset;
		float horizontalMargin;
		float verticalMargin;
		WindowManager windowManager;
		boolean retainView = true;
		View view;
		View nextView;

		ToastWrapper(int windowType) {
			// new Handler() binds to the constructing thread's Looper, so the WindowToast must be
			// created on a thread that has one.
			handler = new Handler();

			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.format = PixelFormat.TRANSLUCENT;
			params.windowAnimations = android.R.style.Animation_Toast;
			params.type = windowType;
			params.setTitle("Toast");
			// The toast appears over the lock screen and keeps the screen on, while touches and
			// focus pass through to the windows beneath it.
			params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}

		@Override
		public void show() {
			handler.post(showRunnable);
		}

		@Override
		public void hide() {
			handler.post(hideRunnable);
		}

		public void handleShow() {
			// Nothing happens when the requested view is already the one on screen, so showing the
			// same view twice does not re-add it.
			if (view != nextView) {
				CallCounter.count("ToastWrapper");

				handleHide();
				view = nextView;
				// The application context is preferred for getting the WindowManager; the view's
				// own context is used only when that returns null.
				Context appContext = view.getContext().getApplicationContext();
				if (appContext == null) {
					appContext = view.getContext();
				}
				windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
				view.getContext().getResources().getConfiguration();
				params.gravity = gravity;
				// FILL_HORIZONTAL or FILL_VERTICAL gravity gives the window full weight on that
				// axis, so it stretches to fill it.
				if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
						== Gravity.FILL_HORIZONTAL) {
					params.horizontalWeight = 1.0f;
				}
				if ((gravity & Gravity.VERTICAL_GRAVITY_MASK)
						== Gravity.FILL_VERTICAL) {
					params.verticalWeight = 1.0f;
				}
				params.x = xOffset;
				params.y = yOffset;
				params.verticalMargin = verticalMargin;
				params.horizontalMargin = horizontalMargin;
				// A view still attached to a window is removed first, because WindowManager
				// refuses to add a view that already has a parent.
				if (view.getParent() != null) {
					try {
						windowManager.removeView(view);
					} catch (Exception e) {
						Log.e("SafeToast", "Failed to remove safe toast, exception:" + e.getLocalizedMessage());
					}
				}
				try {
					windowManager.addView(view, params);
					notifyAccessibility();
				} catch (Exception e) {
					Log.e("SafeToast", "Failed to show safe toast, exception:" + e.getLocalizedMessage());
				}
			}
		}

		private void notifyAccessibility() {
			final AccessibilityManager accessibilityManager = (AccessibilityManager) view.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
			// Announces the toast to accessibility services only when they are enabled, filling
			// the event from the view's content.
			if (accessibilityManager.isEnabled()) {
				final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
				event.setClassName(getClass().getName());
				event.setPackageName(view.getContext().getPackageName());
				view.dispatchPopulateAccessibilityEvent(event);
				accessibilityManager.sendAccessibilityEvent(event);
			}
		}

		public void handleHide() {
			if (view != null) {
				if (view.getParent() != null) {
					try {
						windowManager.removeView(view);
					} catch (Exception e) {
						Log.e("SafeToast", "Failed to hide safe toast, exception:" + e.getLocalizedMessage());
					}
					// After removal, view is cleared unless retainView is false.
					if (!retainView) {
						return;
					}
				}
				view = null;
			}
		}
	}
}
