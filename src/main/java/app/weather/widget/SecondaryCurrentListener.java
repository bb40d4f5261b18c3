/*
 * Receives the current weather for the secondary widget. On success it marks the load as
 * succeeded, saves the weather through WeatherManager and redraws the widget. On a connection or
 * weather error it marks FAILED and redraws without saving, so earlier stored data stays.
 */
package app.weather.widget;

import android.content.Context;
import android.widget.RemoteViews;

import app.theme.light.of.jellyfish.weather.SecondaryWeatherProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

public final class SecondaryCurrentListener
  implements WeatherClient.WeatherEventListener
{
  final Context context;
  
  public SecondaryCurrentListener(Context paramContext)
  {
    this.context = paramContext;
  }
  
  public void onConnectionError(Throwable paramThrowable)
  {
    SecondaryWeatherProvider.setLoadState(SecondaryWeatherProvider.WeatherState.FAILED);
    RemoteViews localRemoteViews = SecondaryWeatherProvider.getRemoteViews(this.context);
    SecondaryWeatherProvider.updateWidget(this.context, localRemoteViews);
  }
  
  public void onWeatherError(WeatherLibException paramWeatherLibException)
  {
    SecondaryWeatherProvider.setLoadState(SecondaryWeatherProvider.WeatherState.FAILED);
    RemoteViews localRemoteViews = SecondaryWeatherProvider.getRemoteViews(this.context);
    SecondaryWeatherProvider.updateWidget(this.context, localRemoteViews);
  }
  
  public void onWeatherRetrieved(CurrentWeather paramCurrentWeather)
  {
    // State is set, then the weather is saved, then the views are built, so the rebuilt views come
    // after the new data is stored.
    SecondaryWeatherProvider.setLoadState(SecondaryWeatherProvider.WeatherState.SUCESSED);
    WeatherManager.getInstance(this.context).saveCurrentWeather(paramCurrentWeather);
    RemoteViews localRemoteViews = SecondaryWeatherProvider.getRemoteViews(this.context);
    // Unlike the error paths, this path skips the update when getRemoteViews returns null.
    if (localRemoteViews != null) {
      SecondaryWeatherProvider.updateWidget(this.context, localRemoteViews);
    }
  }
}
