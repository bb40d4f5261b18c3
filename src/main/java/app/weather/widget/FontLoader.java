/*
 * Loads typefaces from the app's assets and keeps them in a static map keyed by asset path, so
 * each path is read at most once per process.
 */
package app.weather.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the assets, each loaded once; a missing font gives Typeface.DEFAULT.
 */
public class FontLoader {

	/**
	 * Guarded by the class lock of getTypeface; entries are never removed.
	 */
	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	public static synchronized Typeface getTypeface(Context context, String assetPath) {
		Typeface typeface = cache.get(assetPath);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
			} catch (RuntimeException e) {
				// A failed load is cached as DEFAULT as well, so a missing or broken asset is not
				// retried on later calls.
				typeface = Typeface.DEFAULT;
			}
			cache.put(assetPath, typeface);
		}
		return typeface;
	}
}
