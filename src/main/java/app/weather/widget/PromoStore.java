/*
 * Persists one package name under KEY_PKG in the private "promo" preferences file; PromoView,
 * PromoHelper and PromoNoticeReceiver read it back.
 */
package app.weather.widget;

import android.content.Context;

/** The promo package from the config, kept for binding and for the later notice. */
public class PromoStore {

	static final String PREFS = "promo", KEY_PKG = "pkg";

	public static void savePackage(Context context, String pkg) {
		// apply() writes to disk later but updates the in-memory preferences at once, so an
		// immediate getPackage already sees the new value.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_PKG, pkg).apply();
	}

	public static String getPackage(Context context) {
		// Null until savePackage has been called.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PKG, null);
	}
}
