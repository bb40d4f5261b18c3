/*
 * Drives SettingsActivity through its preference dialogs and checks where values are stored. Each
 * test resets Host, serves the stub on port 18764 and builds a fresh activity, and tearDown closes
 * the server. A typed city is looked up asynchronously and stored in both Settings.System and the
 * default shared preferences. It becomes the summary and requests a WeatherUpdateService start,
 * and a chosen unit is stored and requests a start the same way.
 */
package app.theme.light.of.jellyfish.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;

import app.theme.weather.pref.WeatherLocationPreference;
import app.weather.widget.WeatherPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * RuntimeEnvironment gives the same application for the whole test, so cr reads the settings
     * the activity writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    private StubServer server;
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = Host.serve(18764);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Host.close(server);
    }

    /**
     * List item 0 must be the location preference. Clicking it opens its dialog, then the name is
     * typed and OK pressed, as a user would.
     */
    private WeatherLocationPreference type(String name) {
        activity.getListView().performItemClick(null, 0, 0);
        WeatherLocationPreference p = (WeatherLocationPreference) activity.findPreference("location");
        p.getEditText().setText(name);
        ((AlertDialog) p.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return p;
    }

    private void assertLocation(String value) {
        // Both stores must hold the same value, so a write to only one of them fails the test.
        assertEquals(value, Settings.System.getString(cr, "location"));
        assertEquals(value, PreferenceManager.getDefaultSharedPreferences(app).getString("location", null));
    }

    private void assertRedrawAsked() {
        // Pops the next recorded service start; if none was recorded the intent is null and the
        // test fails with an exception.
        assertEquals(WeatherUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void typedCityIsLookedUpStoredAndRedrawn() throws Exception {
        // The stub's answer for "paris" is expected to be stored as "2988507,Paris", with only the
        // part after the comma shown as the summary.
        WeatherLocationPreference p = type("paris");
        // The lookup finishes asynchronously, so the test waits until the setting is written.
        Host.idleUntil(() -> Settings.System.getString(cr, "location") != null);
        assertLocation("2988507,Paris");
        assertEquals("Paris", p.getSummary());
        assertRedrawAsked();
    }

    @Test
    public void unmatchedNameKeepsOldValueAndEmptyNameClears() throws Exception {
        // Stores a known city first, so the unmatched name has an old value to keep.
        type("tokyo");
        Host.idleUntil(() -> Settings.System.getString(cr, "location") != null);
        WeatherLocationPreference p = type("Atlantis");
        // An unmatched name shows the not-found toast and leaves both stores and the summary
        // unchanged.
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.settings_location_not_found), ShadowToast.getTextOfLatestToast());
        assertLocation("1850147,Tokyo");
        assertEquals("Tokyo", p.getSummary());
        // A blank name made of one space clears the location to "" rather than removing it.
        type(" ");
        Host.idleUntil(() -> "".equals(Settings.System.getString(cr, "location")));
        assertLocation("");
        assertEquals("", p.getSummary());
    }

    @Test
    public void choosingCelsiusStoresUnitAndRedraws() throws Exception {
        ListPreference unit = (ListPreference) activity.findPreference("temp_unit");
        // List item 1 must be the temperature unit preference; the wait lets its dialog attach
        // before an entry is clicked.
        activity.getListView().performItemClick(null, 1, 1);
        Host.idleUntil(() -> unit.getDialog().getWindow().getDecorView().isAttachedToWindow());
        ((AlertDialog) unit.getDialog()).getListView().performItemClick(null, 0, 0);
        // The dialog reference becomes null once it closes, so the store is checked only after the
        // choice went through.
        Host.idleUntil(() -> unit.getDialog() == null);
        assertEquals("C", Settings.System.getString(cr, "temp_unit"));
        // WeatherPrefs reads the same Settings.System key, so the app's getter returns "C" as
        // well.
        assertEquals("C", WeatherPrefs.getTempUnit(cr));
        assertRedrawAsked();
    }
}
