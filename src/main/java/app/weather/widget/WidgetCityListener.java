/*
 * Handles city lookups for the primary widget. A non-empty list leads to a weather request for the
 * first city's id. A null or empty list, a connection error or a weather error each set the load
 * state and redraw the widget from the provider's remote views.
 */
package app.weather.widget;

import android.content.Context;
import android.widget.RemoteViews;

import app.theme.light.of.jellyfish.weather.PrimaryWeatherProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

public final class WidgetCityListener
  implements WeatherClient.CityEventListener
{
  final Context context;
  
  public WidgetCityListener(Context paramContext)
  {
    this.context = paramContext;
  }
  
  public void onCityListRetrieved(List<City> paramList)
  {
    // SUCESSED is set before the list is checked, so an empty result still counts as a successful
    // load when the widget is redrawn.
    PrimaryWeatherProvider.setLoadState(PrimaryWeatherProvider.WeatherState.SUCESSED);
    if ((paramList == null) || (paramList.size() <= 0))
    {
      RemoteViews localRemoteViews = PrimaryWeatherProvider.getRemoteViews(this.context);
      PrimaryWeatherProvider.updateWidget(this.context, localRemoteViews);
      return;
    }
    // Only the first city is used; later matches are ignored, and the redraw is left to the
    // weather request that follows.
    PrimaryWeatherProvider.requestWeather(this.context, paramList.get(0).getId());
  }
  
  public void onConnectionError(Throwable paramThrowable)
  {
    // The state changes before the views are built, so anything getRemoteViews reads from it
    // already sees FAILED.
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
}
