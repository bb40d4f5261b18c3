/*
 * Maps a condition id and text to a drawable id. The id's hundreds group is tried first. The
 * lowercased text is matched by keyword only when the id fits no group, and weather_unknown is the
 * last resort.
 */
package app.weather.widget;

import java.util.Locale;

import app.theme.R;

/**
 * The weather icon for an OpenWeatherMap condition id, else for the condition text.
 */
public class WeatherIconMapper {

	public static int getIconRes(String condition, int weatherId) {
		// Integer division gives the hundreds group: 501 → 5 → rain, 804 → 8 → clouds. Ids under
		// 100, such as 0, fall through to the text checks.
		int group = weatherId / 100;
		if (group == 2) {
			return R.drawable.weather_thunder;
		} else if (group == 3 || group == 5) {
			return R.drawable.weather_rain;
		} else if (group == 6) {
			return R.drawable.weather_snow;
		} else if (group == 7) {
			return R.drawable.weather_mist;
		} else if (weatherId == 800) {
			return R.drawable.weather_clear;
		} else if (group == 8) {
			return R.drawable.weather_clouds;
		}
		// A null condition becomes "", which matches no keyword and ends at weather_unknown.
		// Lowercasing with Locale.ENGLISH avoids locale-specific case rules such as the Turkish
		// dotless i.
		String text = condition == null ? "" : condition.toLowerCase(Locale.ENGLISH);
		// Keywords are tried in order, so "thunderstorm with rain" gives thunder and "rain and
		// clouds" gives rain.
		if (text.contains("thunder")) {
			return R.drawable.weather_thunder;
		} else if (text.contains("rain") || text.contains("drizzle")) {
			return R.drawable.weather_rain;
		} else if (text.contains("snow")) {
			return R.drawable.weather_snow;
		} else if (text.contains("mist") || text.contains("fog") || text.contains("haze")) {
			return R.drawable.weather_mist;
		} else if (text.contains("clear")) {
			return R.drawable.weather_clear;
		} else if (text.contains("cloud")) {
			return R.drawable.weather_clouds;
		}
		return R.drawable.weather_unknown;
	}
}
