/*
 * Handles city lookups for the secondary widget. A non-empty list leads to a weather request for
 * the first city's id. A null or empty list, a connection error or a weather error each set the
 * load state and redraw the widget from the provider's remote views.
 */
package app.weather.widget;

import android.content.Context;
import android.widget.RemoteViews;

import app.theme.light.of.jellyfish.weather.SecondaryWeatherProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

public final class SecondaryCityListener
  implements WeatherClient.CityEventListener
{
  final Context context;
  
  public SecondaryCityListener(Context paramContext)
  {
    this.context = paramContext;
  }
  
  public void onCityListRetrieved(List<City> paramList)
  {
    // SUCESSED is set before the list is checked, so an empty result still counts as a successful
    // load when the widget is redrawn.
    SecondaryWeatherProvider.setLoadState(SecondaryWeatherProvider.WeatherState.SUCESSED);
    if ((paramList == null) || (paramList.size() <= 0))
    {
      RemoteViews localRemoteViews = SecondaryWeatherProvider.getRemoteViews(this.context);
      SecondaryWeatherProvider.updateWidget(this.context, localRemoteViews);
      return;
    }
    // Only the first city is used; later matches are ignored, and the widget is not redrawn here
    // but left to the weather request that follows.
    SecondaryWeatherProvider.requestWeather(this.context, paramList.get(0).getId());
  }
  
  public void onConnectionError(Throwable paramThrowable)
  {
    // The state changes before the views are built, so anything getRemoteViews reads from it
    // already sees FAILED.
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
}
