/*
 * Records pager and theme-click events as fixed debug log messages under TAG, through one lazily
 * created shared instance; WeatherActivityTest finds these exact messages in the log.
 */
package app.weather.widget;

import android.content.Context;

/** Analytics stand-in: each event is written to the log under the tag "EventTracker". */
public class EventTracker {

	static final String TAG = "EventTracker";
	private static EventTracker instance;

	/**
	 * Synchronized so two first calls cannot create two instances; the Context is not used, so any
	 * caller gets the same tracker.
	 */
	public static synchronized EventTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EventTracker();
		}
		return instance;
	}

	/** The pager starts being dragged (ViewPager.SCROLL_STATE_DRAGGING). */
	public void trackPageDragging() {
		LogUtil.d(TAG, "page_dragging");
	}

	/** The pager settles on a page (ViewPager.SCROLL_STATE_SETTLING). */
	public void trackPageSettling() {
		LogUtil.d(TAG, "page_settling");
	}

	/**
	 * Logs "theme_click" under TAG.
	 */
	public void trackThemeClick() {
		LogUtil.d(TAG, "theme_click");
	}
}
