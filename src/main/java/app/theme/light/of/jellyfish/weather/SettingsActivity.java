/*
 * A preference screen for the city and the temperature unit. Each change is copied into
 * Settings.System under the preference's key, and then a widget refresh is requested.
 */
package app.theme.light.of.jellyfish.weather;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;

/** The weather settings: the city and the temperature unit. */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // Only these two keys get the listener, so no other preference in R.xml.settings is
        // mirrored.
        findPreference(getString(R.string.pref_key_location)).setOnPreferenceChangeListener(this);
        findPreference(getString(R.string.pref_key_temp_unit)).setOnPreferenceChangeListener(this);
    }

    /** Mirrors the new value to Settings.System (what WeatherPrefs reads) and redraws the widgets. */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast assumes both preferences deliver String values, and any other type throws
        // ClassCastException. Returning true lets the preference store the value as well.
        Settings.System.putString(getContentResolver(), preference.getKey(), (String) newValue);
        WeatherUpdateService.requestUpdate(this);
        return true;
    }
}
