/*
 * Turns each report into one debug log line "key=value" through LogUtil; the Context argument is
 * not read.
 */
package app.weather.widget;

import android.content.Context;

/** Analytics stand-in: each report is written to the log as key=value under the tag "EventReporter". */
public class EventReporter {

	public static void report(Context context, String key, String value) {
		LogUtil.d("EventReporter", key + "=" + value);
	}
}
