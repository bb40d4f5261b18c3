/*
 * Drives the second home-screen widget, whose single text shows the current temperature or, while
 * no weather is cached, a load-state message. Two statics are shared by all instances in the
 * process: loadState and lastLocation. onEnabled and onUpdate hand their work to
 * WeatherUpdateService. Calls to getRemoteViews build the views and can start loadWeather.
 * loadWeather either requests weather by the stored city id or starts a location search, and the
 * Secondary listeners receive the results. updateWidget pushes one set of views to every instance
 * of this provider.
 */
package app.theme.light.of.jellyfish.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import app.weather.widget.SecondaryCityListener;
import app.weather.widget.SecondaryCurrentListener;
import app.weather.widget.SecondaryForecastListener;
import app.weather.widget.WeatherManager;
import app.weather.widget.WeatherPrefs;
import app.weather.widget.WidgetCounter;

/**
 * The second widget: one text showing the temperature in the chosen unit, or the load state.
 * A click opens WeatherActivity.
 */
public class SecondaryWeatherProvider extends AppWidgetProvider {

    /**
     * getText chooses its placeholder text from these states. SUCESSED with no cached weather
     * matches no branch there and yields an empty string.
     */
    public static enum WeatherState {
        UNKOWN, LOADDING, SUCESSED, FAILED, NOPROVIDER
    }

    /**
     * Starts as UNKOWN, so the first getRemoteViews with nothing cached starts a load. Any other
     * value stops that first-draw load until the city changes.
     */
    private static WeatherState loadState = WeatherState.UNKOWN;
    /**
     * Starts empty. With no stored city id, "" equals "" and no change is seen. With a stored id,
     * the first draw counts as a change and starts a load.
     */
    private static String lastLocation = "";

    /**
     * Returns its argument, so a caller can set and test the state in one expression.
     */
    public static WeatherState setLoadState(WeatherState state) {
        return loadState = state;
    }

    @Override
    public void onEnabled(Context context) {
        WeatherUpdateService.start(context);
        WidgetCounter.onWidgetEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The ids are ignored. Every instance gets the same views through updateWidget's
        // ComponentName.
        WeatherUpdateService.requestUpdate(context);
    }

    @Override
    public void onDisabled(Context context) {
        WidgetCounter.onWidgetDisabled(context);
    }

    public static void updateWidget(Context context, RemoteViews views) {
        // A ComponentName of this class addresses every placed instance at once, not one id.
        AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, SecondaryWeatherProvider.class), views);
    }

    /**
     * The first draw with nothing cached and nothing tried starts a load, as does a changed city, as the other widgets do.
     */
    public static RemoteViews getRemoteViews(Context context) {
        String woeid = WeatherLocationPreference.getWoeid(WeatherPrefs.getLocation(context.getContentResolver()));
        boolean changed = !woeid.equals(lastLocation);
        // lastLocation is stored before the check below. A second call with the same city, such as
        // the one loadWeather's failure paths make through updateWidget, then sees changed as
        // false and does not start another load.
        lastLocation = woeid;
        if ((WeatherManager.getInstance(context).getCurrentWeather() == null && loadState == WeatherState.UNKOWN) || changed) {
            loadWeather(context);
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main_2);
        views.setTextViewText(R.id.widget_text_2, getText(context));
        // Request code 0 with FLAG_IMMUTABLE gives every instance the same immutable intent to
        // WeatherActivity.
        views.setOnClickPendingIntent(R.id.widget_text_2, PendingIntent.getActivity(context, 0,
                new Intent(context, WeatherActivity.class), PendingIntent.FLAG_IMMUTABLE));
        return views;
    }

    private static String getText(Context context) {
        CurrentWeather weather = WeatherManager.getInstance(context).getCurrentWeather();
        if (weather != null) {
            String unit = WeatherPrefs.getTempUnit(context.getContentResolver());
            // The int cast cuts toward zero, so 21.9 is shown as 21. A stored unit of "C" passes
            // true to formatTemp, and any other unit passes false.
            return WeatherPrefs.formatTemp((int) weather.weather.temperature.getTemp(), unit.equals("C")) + "\u00b0" + unit;
        } else if (loadState == WeatherState.FAILED || loadState == WeatherState.UNKOWN) {
            return context.getString(R.string.weather_no_data_1);
        } else if (loadState == WeatherState.LOADDING) {
            return context.getString(R.string.text_loading);
        } else if (loadState == WeatherState.NOPROVIDER) {
            return context.getString(R.string.weather_no_location);
        }
        return "";
    }

    /**
     * Loads by the stored city id, else by a city search from the device location; a load already
     * running makes this return at once.
     */
    public static void loadWeather(Context context) {
        // This guard keeps a second load from overlapping a running one. The state stays LOADDING
        // until setLoadState or one of the failure paths below changes it.
        if (loadState == WeatherState.LOADDING) {
            return;
        }
        loadState = WeatherState.LOADDING;
        String woeid = WeatherLocationPreference.getWoeid(WeatherPrefs.getLocation(context.getContentResolver()));
        // A stored city id skips the location search entirely.
        if (!TextUtils.isEmpty(woeid)) {
            requestWeather(context, woeid);
            return;
        }
        if (WeatherPrefs.getLocationProvider(context) == null) {
            loadState = WeatherState.NOPROVIDER;
            // Redraws at once so the no-location text replaces the previous text.
            updateWidget(context, getRemoteViews(context));
            return;
        }
        WeatherClient client = WeatherManager.getInstance(context).getClient();
        try {
            if (client != null) {
                // The search result goes to SecondaryCityListener. Returning here leaves the state
                // LOADDING.
                client.searchCityByLocation(WeatherClient.createDefaultCriteria(), new SecondaryCityListener(context));
                return;
            }
        } catch (LocationProviderNotFoundException | SecurityException e) {
            // handled below: the widget shows the no-data text
        }
        // Reached only when the client is null or the search threw one of the caught exceptions.
        loadState = WeatherState.FAILED;
        updateWidget(context, getRemoteViews(context));
    }

    /**
     * Requests current weather and forecast of the city id in Fahrenheit (unit system I).
     */
    public static void requestWeather(Context context, String woeid) {
        WeatherClient client = WeatherManager.getInstance(context).getClient();
        WeatherConfig config = WeatherManager.getInstance(context).getConfig();
        config.ApiKey = "YOUR_API_KEY";
        config.maxResult = 3;
        config.numDays = 3;
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
        // All config fields are set before updateWeatherConfig, so both requests below run with
        // them.
        client.updateWeatherConfig(config);
        WeatherRequest request = new WeatherRequest(woeid);
        // One WeatherRequest serves both calls. Each result goes to its own listener.
        client.getCurrentCondition(request, new SecondaryCurrentListener(context));
        client.getForecastWeather(request, new SecondaryForecastListener(context));
    }
}
