/*
 * Receives forecasts for the primary widget. On success it saves the forecast, marks the load as
 * succeeded and redraws. On a connection or weather error it marks FAILED and redraws, leaving
 * stored data untouched.
 */
package app.weather.widget;

import android.content.Context;
import android.widget.RemoteViews;

import app.theme.light.of.jellyfish.weather.PrimaryWeatherProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

public final class WidgetForecastListener
  implements WeatherClient.ForecastWeatherEventListener
{
  final Context context;
  
  public WidgetForecastListener(Context paramContext)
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
  
  public void onWeatherRetrieved(WeatherForecast paramWeatherForecast)
  {
    // The forecast is saved before the state changes, the reverse of the current-weather listener,
    // and both happen before the views are built. The update here has no null check on the views.
    WeatherManager.getInstance(this.context).saveForecast(paramWeatherForecast);
    PrimaryWeatherProvider.setLoadState(PrimaryWeatherProvider.WeatherState.SUCESSED);
    RemoteViews localRemoteViews = PrimaryWeatherProvider.getRemoteViews(this.context);
    PrimaryWeatherProvider.updateWidget(this.context, localRemoteViews);
  }
}
