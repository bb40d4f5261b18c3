/*
 * Checks rules the widgets keep whatever their layout: how the weather, city and forecast
 * listeners set the load state and redraw, how temperatures are converted and rounded, and how a
 * condition maps to an icon. The state text of widgets 1 and 3 is measured by counting pixels of
 * its colour, that of widget 2 by its text.
 */
package app.weather.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.*;

import app.theme.R;
import app.theme.light.of.jellyfish.weather.*;

import com.survivingwithandroid.weather.lib.exception.WeatherLibException;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

import stubs.WidgetHost;
import support.Host;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherRulesTest {

    /**
     * Zero means no state text is drawn.
     */
    static int stateText(Bitmap b) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++) n += b.getPixel(x, y) == 0xFFFFCC80 ? 1 : 0;
        return n;
    }

    @Test
    public void listenersSetStateAndRedraw() throws Exception {
        Host.reset();
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager m = AppWidgetManager.getInstance(app);
        ViewGroup v1 = (ViewGroup) shadowOf(m).getViewFor(shadowOf(m).createWidget(PrimaryWeatherProvider.class, R.layout.widget_main));
        TextView v2 = (TextView) shadowOf(m).getViewFor(shadowOf(m).createWidget(SecondaryWeatherProvider.class, R.layout.widget_main_2));
        ViewGroup v3 = (ViewGroup) shadowOf(m).getViewFor(shadowOf(m).createWidget(TertiaryWeatherProvider.class, R.layout.widget_main_3));
        String noData = app.getString(R.string.weather_no_data_1);
        WeatherLibException e = new WeatherLibException();
        new WidgetCityListener(app).onWeatherError(e);
        new SecondaryCityListener(app).onWeatherError(e);
        new TertiaryCityListener(app).onWeatherError(e);
        Bitmap b = ((BitmapDrawable) ((ImageView) v1.getChildAt(0)).getDrawable()).getBitmap();
        Bitmap b3 = ((BitmapDrawable) ((ImageView) v3.getChildAt(0)).getDrawable()).getBitmap();
        // These counts for the no-data text are the reference for the redraws below.
        int failed = stateText(b), failed3 = stateText(b3);
        assertEquals(noData, v2.getText());
        // Forcing LOADDING first means the connection errors below must set the failed state
        // themselves rather than merely leave it.
        PrimaryWeatherProvider.setLoadState(PrimaryWeatherProvider.WeatherState.LOADDING);
        SecondaryWeatherProvider.setLoadState(SecondaryWeatherProvider.WeatherState.LOADDING);
        TertiaryWeatherProvider.setLoadState(TertiaryWeatherProvider.WeatherState.LOADDING);
        new WidgetCurrentListener(app).onConnectionError(null);
        new SecondaryCurrentListener(app).onConnectionError(null);
        new TertiaryCurrentListener(app).onConnectionError(null);
        assertEquals(noData, v2.getText());
        // A connection error draws exactly the same no-data text as a weather error.
        assertTrue(failed > 0 && stateText(b) == failed && failed3 > 0 && stateText(b3) == failed3);
        // An empty city list clears the state: widget 2's text becomes empty and widget 1 draws no
        // state text.
        new WidgetCityListener(app).onCityListRetrieved(new ArrayList<>());
        new SecondaryCityListener(app).onCityListRetrieved(new ArrayList<>());
        assertEquals("", v2.getText());
        assertEquals(0, stateText(b));
        new WidgetForecastListener(app).onConnectionError(null);
        new SecondaryForecastListener(app).onConnectionError(null);
        assertEquals(noData, v2.getText());
        assertEquals(failed, stateText(b));
    }

    @Test
    public void formatTempConvertsFahrenheitWhenCelsius() {
        // 59 °F stays 59 without Celsius and becomes 15 °C; 60 °F, about 15.6 °C, gives 16, so the
        // conversion rounds rather than truncates.
        assertEquals("59 15 16", WeatherPrefs.formatTemp(59, false) + " " + WeatherPrefs.formatTemp(59, true) + " "
                + WeatherPrefs.formatTemp(60, true));
    }

    @Test
    public void iconByIdGroupElseByConditionText() {
        int[] ids = {211, 301, 600, 741, 800, 803};
        String[] texts = {"Thunderstorm", "Light Rain", "Snow", "Haze", "Clear", "Clouds", null};
        int[] icons = {R.drawable.weather_thunder, R.drawable.weather_rain, R.drawable.weather_snow, R.drawable.weather_mist,
                R.drawable.weather_clear, R.drawable.weather_clouds, R.drawable.weather_unknown};
        for (int i = 0; i < 7; i++) {
            // A non-zero id decides by its group whatever the text says: 741 gives the mist icon
            // although the text is Snow.
            if (i < 6) assertEquals(icons[i], WeatherIconMapper.getIconRes("Snow", ids[i]));
            // With id 0 the condition text decides, and a null text gives the unknown icon.
            assertEquals(icons[i], WeatherIconMapper.getIconRes(texts[i], 0));
        }
    }
}
