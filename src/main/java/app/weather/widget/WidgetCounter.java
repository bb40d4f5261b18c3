/*
 * Counts enabled widgets in one static field and stops the weather update service when the count
 * drops to zero or below.
 */
package app.weather.widget;

import android.content.Context;
import android.util.Log;

import app.theme.light.of.jellyfish.weather.WeatherUpdateService;

/**
 * 
 *	a widget counter class
 *
 */
public class WidgetCounter {

	private final static String TAG = "WeatherUpdateService";

	/**
	 * Held only in memory, so it starts at 0 in each new process.
	 */
	private static int enabledCount = 0;

	public static void onWidgetDisabled(Context context) {
		enabledCount--;
		Log.i(TAG, "onWidgetDisabled count: " + enabledCount);
		// Clamping keeps the count from going negative. For example, a disable with no prior
		// enable takes 0 to -1, which resets to 0 and still stops the service.
		if (enabledCount <= 0) {
			enabledCount = 0;
			WeatherUpdateService.stop(context);
		}
	}

	public static void onWidgetEnabled(Context context) {
		enabledCount++;
		Log.i(TAG, "onWidgetEnabled count: " + enabledCount);
	}

}
