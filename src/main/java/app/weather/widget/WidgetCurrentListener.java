/*
 * Receives the current weather for the primary widget. On success it marks the load as succeeded,
 * saves the weather through WeatherManager and redraws. On a connection or weather error it marks
 * FAILED and redraws without saving, so earlier stored data stays.
 */
package app.weather.widget;

import android.content.Context;
import android.widget.RemoteViews;

import app.theme.light.of.jellyfish.weather.PrimaryWeatherProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

public final class WidgetCurrentListener
  implements WeatherClient.WeatherEventListener
{
  final Context context;
  
  public WidgetCurrentListener(Context paramContext)
  {
    this.context = paramContext;
  }
  
  public void onConnectionError(Throwable paramThrowable)
  {
    PrimaryWeatherProvider.setLoadState(PrimaryWeatherProvider.WeatherState.FAILED);
    RemoteViews localRemoteViews = PrimaryWeatherProvider.getRemoteViews(this.context);
    PrimaryWeatherProvider.updateWidget(this.context, localRemoteViews);
  }
  
  public void onWeatherError(WeatherLibException paramWeatherLibException)
  {
    PrimaryWeatherProvider.setLoadState(PrimaryWeatherProvider.WeatherState.FAILED);
    RemoteViews localRemoteViews = PrimaryWeatherProvider.getRemoteViews(this.context);
    PrimaryWeatherProvider.updateWidget(this.context, localRemoteViews);
  }
  
  public void onWeatherRetrieved(CurrentWeather paramCurrentWeather)
  {
    // State is set, then the weather is saved, then the views are built, so the rebuilt views come
    // after the new data is stored.
    PrimaryWeatherProvider.setLoadState(PrimaryWeatherProvider.WeatherState.SUCESSED);
    WeatherManager.getInstance(this.context).saveCurrentWeather(paramCurrentWeather);
    RemoteViews localRemoteViews = PrimaryWeatherProvider.getRemoteViews(this.context);
    // Unlike the error paths, this path skips the update when getRemoteViews returns null.
    if (localRemoteViews != null) {
      PrimaryWeatherProvider.updateWidget(this.context, localRemoteViews);
    }
  }
}
