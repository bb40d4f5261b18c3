/*
 * Stores the city for the weather widgets. The dialog's edit box and the summary show only the
 * name part of the stored "id,name" value. When the dialog is confirmed, the typed name goes to
 * WeatherClient.searchCity. The asynchronous answer either stores the first match through store()
 * or shows a toast. An empty name clears the value at once, without a search.
 */
package app.theme.weather.pref;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

import app.theme.light.of.jellyfish.weather.R;
import app.weather.widget.WeatherManager;

/** The city the widgets show: the user types a name, the first match of a city search is stored as "id,name". */
public class WeatherLocationPreference extends EditTextPreference {

    public WeatherLocationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherLocationPreference(Context context) {
        super(context);
    }

    /** The city id part of a stored "id,name" value; "" when none. */
    public static String getWoeid(String value) {
        // Examples: "12345,Paris" gives "12345", "12345" with no comma is returned whole, and null
        // or "" gives "".
        if (TextUtils.isEmpty(value)) return "";
        int i = value.indexOf(',');
        return i < 0 ? value : value.substring(0, i);
    }

    private static String nameOf(String value) {
        // With no comma, indexOf gives -1, so substring(0) returns the whole value. "12345,Paris"
        // gives "Paris".
        return value == null ? "" : value.substring(value.indexOf(',') + 1);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);
        setSummary(nameOf(getText()));
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        getEditText().setText(nameOf(getText()));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // A cancelled dialog leaves the stored value unchanged.
        if (!positiveResult) return;
        String name = getEditText().getText().toString().trim();
        if (name.isEmpty()) {
            store("", "");
            return;
        }
        try {
            WeatherClient client = WeatherManager.getInstance(getContext()).getClient();
            // The search is asynchronous. The listener stores or toasts later, after this method
            // has returned.
            client.searchCity(name, new WeatherClient.CityEventListener() {
                @Override
                public void onCityListRetrieved(List<City> cities) {
                    if (cities == null || cities.isEmpty()) {
                        toast(R.string.settings_location_not_found);
                        return;
                    }
                    // Only the first match is taken; the user is not asked to choose between
                    // several results.
                    City city = cities.get(0);
                    store(city.getId() + "," + city.getName(), city.getName());
                }

                @Override
                public void onWeatherError(WeatherLibException e) {
                    toast(R.string.settings_location_error);
                }

                @Override
                public void onConnectionError(Throwable t) {
                    toast(R.string.settings_location_error);
                }
            });
        } catch (RuntimeException e) { // no client, or the library refused the call
            toast(R.string.settings_location_error);
        }
    }

    /** Persists the value (the change listener mirrors it to Settings.System) and shows the city name. */
    private void store(String value, String name) {
        // A change listener that returns false vetoes the change, and then neither the value nor
        // the summary changes.
        if (callChangeListener(value)) {
            setText(value);
            setSummary(name);
        }
    }

    private void toast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
