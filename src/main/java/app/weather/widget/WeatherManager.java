/*
 * Holds one process-wide instance with the weather client, its config and the last current weather
 * and forecast handed to it. getInstance keeps the application context. getClient builds the
 * client lazily from that context, the OpenWeatherMap provider, the library's default HTTP client
 * and this config. The weather values live only in memory and start as null.
 */
package app.weather.widget;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.client.okhttp.WeatherDefaultClient;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;

/**
 * The one weather client (OpenWeatherMap) and config, and the last weather received, in memory.
 */
public class WeatherManager {

	/**
	 * Created by getInstance and never reset.
	 */
	private static WeatherManager instance;

	private final Context context;
	private final WeatherConfig config = new WeatherConfig();
	private WeatherClient client;
	private CurrentWeather currentWeather;
	private WeatherForecast forecast;

	/**
	 * Private, so getInstance is the only way to get a manager.
	 */
	private WeatherManager(Context context) {
		this.context = context;
	}

	public static synchronized WeatherManager getInstance(Context context) {
		if (instance == null) {
			// Keeping the application context means the singleton does not hold on to the Activity
			// or Service that asked first.
			instance = new WeatherManager(context.getApplicationContext());
		}
		return instance;
	}

	/** Built on first use; null when the library cannot build it. */
	public synchronized WeatherClient getClient() {
		// Synchronized so two concurrent first calls cannot build two clients.
		if (client == null) {
			try {
				client = new WeatherClient.ClientBuilder().attach(context).provider(new OpenweathermapProviderType())
						.httpClient(WeatherDefaultClient.class).config(getConfig()).build();
			} catch (Exception e) {
				// A failed build is not remembered, so every later call tries again and may return
				// null again.
				return null;
			}
		}
		return client;
	}

	/**
	 * Always the single instance created with the manager; it is passed to the builder on the
	 * first build.
	 */
	public WeatherConfig getConfig() {
		return config;
	}

	public CurrentWeather getCurrentWeather() {
		return currentWeather;
	}

	/**
	 * Held in memory only; a new process starts with null.
	 */
	public void saveCurrentWeather(CurrentWeather weather) {
		currentWeather = weather;
	}

	/**
	 * Replaces the held forecast, which like currentWeather is kept in memory only.
	 */
	public void saveForecast(WeatherForecast weatherForecast) {
		forecast = weatherForecast;
	}
}
