package app.weather.widget;

import android.content.Context;

/** Analytics stand-in: each event is written to the log under the tag "EventTracker". */
public class EventTracker {

	static final String TAG = "EventTracker";
	private static EventTracker instance;

	public static synchronized EventTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EventTracker();
		}
		return instance;
	}

	/** The pager starts being dragged (scroll state 1). */
	public void trackFirstEvent() {
		LogUtil.d(TAG, "page_dragging");
	}

	/** The pager settles on a page (scroll state 2). */
	public void trackSecondEvent() {
		LogUtil.d(TAG, "page_settling");
	}

	public void trackThemeClick() {
		LogUtil.d(TAG, "theme_click");
	}
}
