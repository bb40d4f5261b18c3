/*
 * Schedules itself on a main-looper Handler aligned to the wall clock's minute boundaries. Each
 * run invokes the callback and then reschedules, so start() begins the ticks and stop() ends them.
 */
package app.weather.widget;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

/**
 * The minute tick: calls the callback on the main looper at each new minute until stopped.
 */
public class StopTask implements Runnable {

	public interface Callback {
		void onCallback();
	}

	final Handler handler = new Handler(Looper.getMainLooper());
	final Callback callback;

	public StopTask(Callback callback) {
		this.callback = callback;
	}

	public void start() {
		// Removing pending posts first keeps at most one tick queued, so repeated start() calls do
		// not stack.
		handler.removeCallbacks(this);
		// Delays to the next whole minute: at 45 300 ms past the minute the remainder is 45 300,
		// giving 60 000 − 45 300 = 14 700 ms.
		handler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS - System.currentTimeMillis() % DateUtils.MINUTE_IN_MILLIS);
	}

	public void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		callback.onCallback();
		// The delay is recomputed from the clock on each run, so late runs do not shift later
		// ticks off the minute boundary.
		start();
	}

}
