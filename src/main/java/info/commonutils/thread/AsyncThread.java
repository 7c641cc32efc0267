/*
 * Runs Runnables on a background Looper thread that starts itself the first time work is posted,
 * delayed or removed. Shared named instances are created lazily through LazyHolder, so each static
 * getter returns the same thread on every call. Every instance method is synchronized and calls
 * ensureStarted first, which starts the thread once and binds a Handler to its Looper; from then
 * on all work goes through that Handler. The static helpers send work to the main thread instead
 * of this one.
 */
package info.commonutils.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.atomic.AtomicBoolean;

import info.commonutils.lazy.LazyHolder;

public class AsyncThread extends HandlerThread {

	private Handler handler;
	/**
	 * Set once start() has returned, so ensureStarted never calls start() a second time, which
	 * Thread would reject.
	 */
	private AtomicBoolean started = new AtomicBoolean(false);

	public AsyncThread() {
		this("CommonAsyncThread");
	}

	public AsyncThread(final String name) {
		this(name, Process.THREAD_PRIORITY_DEFAULT);
	}

	public AsyncThread(final String name, int priority) {
		super(name, priority);
	}

	/**
	 * Built on the first getDefault call; every later call gets the same thread.
	 */
	private static LazyHolder<AsyncThread> defaultThread = new LazyHolder<AsyncThread>() {
		@Override
		protected AsyncThread compute() {
			return new AsyncThread();
		}
	};

	public static AsyncThread getDefault() {
		return defaultThread.get();
	}

	private static LazyHolder<AsyncThread> fileLogThread = new LazyHolder<AsyncThread>() {
		@Override
		protected AsyncThread compute() {
			return new AsyncThread("FileLog", Process.THREAD_PRIORITY_BACKGROUND);
		}
	};

	private static LazyHolder<AsyncThread> adThread = new LazyHolder<AsyncThread>() {
		@Override
		protected AsyncThread compute() {
			return new AsyncThread("AdThread");
		}
	};

	private static LazyHolder<AsyncThread> reportThread = new LazyHolder<AsyncThread>() {
		@Override
		protected AsyncThread compute() {
			return new AsyncThread("ReportThread");
		}
	};

	public static AsyncThread getReport() {
		return reportThread.get();
	}

	private static LazyHolder<AsyncThread> receiverThread = new LazyHolder<AsyncThread>() {
		@Override
		protected AsyncThread compute() {
			return new AsyncThread("AsyncReceiver");
		}
	};

	public static AsyncThread getReceiver() {
		return receiverThread.get();
	}



	private synchronized void ensureStarted() {
		if (handler == null) {
			try {
				if (!started.get()) {
					this.start();
					started.set(true);
				}
			} catch (Exception ignored) {

			}
			// getLooper waits until the started thread has prepared its Looper, so the Handler is
			// bound to this thread's queue.
			handler = new Handler(this.getLooper());
		}
	}

	public synchronized void post(Runnable runnable) {
		ensureStarted();

		handler.post(runnable);
	}

	/**
	 * Builds a fresh Handler on the main Looper for each call, so this can be called from any
	 * thread.
	 */
	public static void postToMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static void postToMainDelayed(Runnable runnable, long delay) {
		new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
	}

	public synchronized void postDelayed(Runnable runnable, long delay) {
		ensureStarted();

		handler.postDelayed(runnable, delay);
	}

	public synchronized void removeCallbacks(Runnable runnable) {
		ensureStarted();

		handler.removeCallbacks(runnable);
	}


}
