/*
 * Reads the location and temperature unit that the settings screen writes into Settings.System
 * under the keys shown. It also formats temperatures and picks a location provider for the weather
 * library's default criteria.
 */
package app.weather.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.survivingwithandroid.weather.lib.WeatherClient;

/**
 * The weather settings as stored in Settings.System (keys = the preference keys).
 */
public class WeatherPrefs {

	public static final String KEY_LOCATION = "location";
	public static final String KEY_TEMP_UNIT = "temp_unit";

	/** The stored "id,name" of the chosen city, or null. */
	public static String getLocation(ContentResolver resolver) {
		// Settings.System.getString returns null when the key was never written;
		// SettingsActivityTest shows a cleared location stored as "".
		return Settings.System.getString(resolver, KEY_LOCATION);
	}

	/** "C" or "F" (the default). */
	public static String getTempUnit(ContentResolver resolver) {
		// Only the exact string "C" selects Celsius; null, "c" or any other value reads as "F".
		return "C".equals(Settings.System.getString(resolver, KEY_TEMP_UNIT)) ? "C" : "F";
	}

	/** The text of a Fahrenheit temperature, converted to Celsius when asked: 59 gives "59" or "15". */
	public static String formatTemp(int fahrenheit, boolean celsius) {
		// Multiplies before the float division, then rounds half up: 59 → 27 × 5 = 135 / 9 = 15.0
		// → 15; 33 → 5 / 9 ≈ 0.56 → 1.
		return String.valueOf(celsius ? Math.round((fahrenheit - 32) * 5 / 9f) : fahrenheit);
	}

	/** The best enabled location provider, or null when none is enabled. */
	public static String getLocationProvider(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Passing true limits the choice to providers that are enabled, ranked by the weather
		// library's default criteria.
		return manager.getBestProvider(WeatherClient.createDefaultCriteria(), true);
	}
}
