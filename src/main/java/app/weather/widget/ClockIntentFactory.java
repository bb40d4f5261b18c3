/*
 * Builds the click action for a widget's clock area as an immutable PendingIntent that shows the
 * alarm list, or returns null when no activity on the device can show it.
 */
package app.weather.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

/**
 * The click intent of a widget's clock area: the device's clock, or null when there is none.
 */
public class ClockIntentFactory {

	public static PendingIntent create(Context context) {
		Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
		// resolveActivity returns null when no installed activity handles ACTION_SHOW_ALARMS, so
		// no PendingIntent is ever made for an intent that could not start.
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			return null;
		}
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}
}
