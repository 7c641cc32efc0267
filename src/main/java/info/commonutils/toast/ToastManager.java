/*
 * Queues toast callbacks and shows them one at a time, oldest first. show adds a record, or
 * updates the duration of one already queued. Only the head of the list is shown, and showing it
 * schedules a timeout message on a Handler. When the message arrives, that record is hidden and
 * removed and the next head is shown. The records list is the shared state: show and cancelRecord
 * lock it, and showNext and hideAt expect the caller to hold that lock.
 */
package info.commonutils.toast;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import app.commonutils.rate.Toaster;

public class ToastManager {

	private static ToastManager instance = null;

	public synchronized static ToastManager getInstance() {
		if (instance == null) {
			instance = new ToastManager();
		}
		return instance;
	}

	final ArrayList<ToastRecord> records = new ArrayList<>();

	private ToastHandler handler = new ToastHandler();

	private ToastManager() {
	}

	public void show(Toaster callback, int duration) {
		if (callback == null) {
			Log.e("SafeToastManager", "Not doing toast. callback=" + callback);
			return;
		}

		synchronized (records) {
			int index = indexOfRecord(callback);
			if (index >= 0) {
				records.get(index).setDuration(duration);
			} else {
				// At most 20 distinct callbacks can wait, so a new callback arriving past that
				// limit is dropped.
				if (records.size() >= 20) {
					Log.e("SafeToastManager", "Already show too many toast, reject!!!");
					return;
				}

				ToastRecord record = new ToastRecord(callback, duration);
				records.add(record);
				index = records.size() - 1;
			}
			// A callback is shown at once only if it sits at the head; otherwise it waits for the
			// records ahead of it to time out. Showing an existing head again restarts its
			// timeout.
			if (index == 0) {
				showNext();
			}
		}
	}

	int indexOfRecord(Toaster callback) {
		final ArrayList<ToastRecord> records = this.records;
		final int size = records.size();
		for (int i = 0; i < size; ++i) {
			ToastRecord record = records.get(i);
			if (record.callback == callback) {
				return i;
			}
		}
		return -1;
	}

	void showNext() {
		ToastRecord record = records.get(0);
		// If a callback throws while showing, its record is dropped and the next head is tried,
		// until one shows or the list is empty.
		while (record != null) {
			try {
				record.callback.show();
				scheduleTimeout(record);
				return;
			} catch (Exception e) {
				Log.w("SafeToastManager", "Object died trying to show notification " + record.callback);
				int index = records.indexOf(record);
				if (index >= 0) {
					records.remove(index);
				}
				if (records.size() > 0) {
					record = records.get(0);
				} else {
					record = null;
				}
			}
		}
	}

	void hideAt(int index) {
		ToastRecord record = records.get(index);
		try {
			record.callback.hide();
		} catch (Exception e) {
			Log.w("SafeToastManager",
					"Exception is caught when hide toast:" + record.callback + ", e:" + e.getLocalizedMessage());
		}

		records.remove(index);
		if (records.size() > 0) {
			showNext();
		}
	}

	private void scheduleTimeout(ToastRecord record) {
		// Clears any pending timeout for this record, so showing it again restarts the countdown
		// instead of stacking two.
		handler.removeCallbacksAndMessages(record);

		Message message = Message.obtain(handler, ToastHandler.MSG_TIMEOUT, record);
		// LENGTH_LONG stays up 3500 ms; any other duration, LENGTH_SHORT included, gets 2000 ms.
		long delayMs = record.duration == Toast.LENGTH_LONG ? 3500L : 2000L;
		handler.sendMessageDelayed(message, delayMs);
	}

	private void cancelRecord(ToastRecord record) {
		synchronized (records) {
			int index = indexOfRecord(record.callback);
			if (index >= 0) {
				hideAt(index);
			}
		}
	}

	private static final class ToastRecord {

		final Toaster callback;
		int duration;

		ToastRecord(Toaster callback, int duration) {
			this.callback = callback;
			this.duration = duration;
		}

		void setDuration(int duration) {
			this.duration = duration;
		}

		@Override
		public final String toString() {
			return "ToastRecord{"
					+ Integer.toHexString(System.identityHashCode(this))
					+ " callback=" + callback
					+ " duration=" + duration;
		}
	}

	private final class ToastHandler extends Handler {

		static final int MSG_TIMEOUT = 2;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_TIMEOUT:
					cancelRecord((ToastRecord) msg.obj);
					break;
			}
		}
	}
}
