/*
 * Converts between dp and px using the system display metrics from Resources.getSystem(), so no
 * Context is needed.
 */
package app.weather.widget;

import android.content.res.Resources;

/**
 * dp/px conversion and screen width from the system display metrics.
 */
public class DensityUtil {

	public static int dpToPx(float dp) {
		// Adding 0.5 before the int cast rounds half up for positive values: 3 dp at density 1.5
		// gives 4.5 + 0.5 = 5 px.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int pxToDp(float px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
