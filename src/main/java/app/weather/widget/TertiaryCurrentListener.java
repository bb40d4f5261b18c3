/*
 * Receives the current weather for the tertiary widget. On success it marks the load as succeeded,
 * saves the weather through WeatherManager and redraws. On a connection or weather error it marks
 * FAILED and redraws without saving, so earlier stored data stays.
 */
package app.weather.widget;

import android.content.Context;
import android.widget.RemoteViews;

import app.theme.light.of.jellyfish.weather.TertiaryWeatherProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

public final class TertiaryCurrentListener
  implements WeatherClient.WeatherEventListener
{
  final Context context;
  
  public TertiaryCurrentListener(Context paramContext)
  {
    this.context = paramContext;
  }
  
  public void onConnectionError(Throwable paramThrowable)
  {
    TertiaryWeatherProvider.setLoadState(TertiaryWeatherProvider.WeatherState.FAILED);
    RemoteViews localRemoteViews = TertiaryWeatherProvider.getRemoteViews(this.context);
    TertiaryWeatherProvider.updateWidget(this.context, localRemoteViews);
  }
  
  public void onWeatherError(WeatherLibException paramWeatherLibException)
  {
    TertiaryWeatherProvider.setLoadState(TertiaryWeatherProvider.WeatherState.FAILED);
    RemoteViews localRemoteViews = TertiaryWeatherProvider.getRemoteViews(this.context);
    TertiaryWeatherProvider.updateWidget(this.context, localRemoteViews);
  }
  
  public void onWeatherRetrieved(CurrentWeather paramCurrentWeather)
  {
    // State is set, then the weather is saved, then the views are built, so the rebuilt views come
    // after the new data is stored.
    TertiaryWeatherProvider.setLoadState(TertiaryWeatherProvider.WeatherState.SUCESSED);
    WeatherManager.getInstance(this.context).saveCurrentWeather(paramCurrentWeather);
    RemoteViews localRemoteViews = TertiaryWeatherProvider.getRemoteViews(this.context);
    // Unlike the error paths, this path skips the update when getRemoteViews returns null.
    if (localRemoteViews != null) {
      TertiaryWeatherProvider.updateWidget(this.context, localRemoteViews);
    }
  }
}
