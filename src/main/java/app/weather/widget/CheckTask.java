/*
 * Reports on the main looper whether the device has a connected active network. start() queries
 * ConnectivityManager on a new thread and posts the result to the Callback through a main-looper
 * handler, so every start() spawns a thread and delivers exactly one result.
 */
package app.weather.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Checks off the main thread that the network is connected; the result comes on the main looper.
 */
public class CheckTask {

	public interface Callback {
		void onResult(boolean success);
	}

	final Context context;
	final Callback callback;

	public CheckTask(Context context, Callback callback) {
		// The application context keeps the thread from holding an activity.
		this.context = context.getApplicationContext();
		this.callback = callback;
	}

	public void start() {
		// Bound to the main looper whichever thread calls start(), so onResult always runs on the
		// main thread.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				// No active network counts as not connected.
				final boolean connected = info != null && info.isConnected();
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(connected);
					}
				});
			}
		}).start();
	}

}
