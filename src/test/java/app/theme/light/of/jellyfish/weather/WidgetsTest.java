/*
 * Checks what the three weather widgets draw and open by placing them through the shadow widget
 * manager, running one update service, and reading the bitmaps of widgets 1 and 3 and the text of
 * widget 2. Bitmaps are judged by counting pixels of exact colours and by comparing text bounds
 * with the same text drawn alone in the widgets' font. Weather comes from the stubs server on port
 * 18761 through the proxy Host sets, so a saved city or a simulated fix decides what loads.
 */
package app.theme.light.of.jellyfish.weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.location.*;
import android.provider.*;
import android.view.ViewGroup;
import android.widget.*;

import app.weather.widget.*;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.util.ReflectionHelpers;

import stubs.*;
import support.Host;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    static final String LONDON = "2643743,London";
    /**
     * Colours are compared as exact ARGB ints, so anti-aliased edge pixels never match; WHITE is
     * -1, that is 0xFFFFFFFF.
     */
    static final int STATE = 0xFFFFCC80, DATE = 0xFFB3E5FC, WHITE = -1, RAIN = 0xFF286EE6, CLEAR = 0xFFFAC81E;
    Application app;
    AppWidgetManager m;
    ServiceController<WeatherUpdateService> svc;
    StubServer server;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = Host.serve(18761);
        app = RuntimeEnvironment.getApplication();
        m = AppWidgetManager.getInstance(app);
    }

    @After
    public void tearDown() {
        Host.close(server);
    }

    /**
     * widget is 1, 2 or 3 and picks the provider and layout at that index less one.
     */
    int place(int widget) {
        int id = shadowOf(m).createWidget(new Class[]{PrimaryWeatherProvider.class, SecondaryWeatherProvider.class,
                TertiaryWeatherProvider.class}[widget - 1], new int[]{R.layout.widget_main, R.layout.widget_main_2, R.layout.widget_main_3}[widget - 1]);
        // The controller is built once, from the first start request, and reused, so every later
        // request reaches the same service instance.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            (svc = svc != null ? svc : Robolectric.buildService(WeatherUpdateService.class, i).create()).withIntent(i).startCommand(0, 1);
        return id;
    }

    void redraw() {
        // A widget must be placed first, since svc is null until then; the queued request is
        // delivered here by hand.
        WeatherUpdateService.requestUpdate(app);
        svc.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
    }

    void put(String key, String value) {
        Settings.System.putString(app.getContentResolver(), key, value);
    }

    Bitmap bmp(int id) {
        return ((BitmapDrawable) ((ImageView) ((ViewGroup) shadowOf(m).getViewFor(id)).getChildAt(0)).getDrawable()).getBitmap();
    }

    String text(int id) {
        return ((TextView) shadowOf(m).getViewFor(id)).getText().toString();
    }

    /** Count and bounds (left, top, right, bottom) of the pixels of a colour. */
    static int[] find(Bitmap b, int color) {
        // Bounds start past any pixel (999) and before any (-1), so an absent colour gives count 0
        // with left greater than right; pixels at (2,5) and (4,3) give {2, 2, 3, 4, 5}.
        int[] r = {0, 999, 999, -1, -1};
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getPixel(x, y) == color) {
                    r = new int[]{r[0] + 1, Math.min(r[1], x), Math.min(r[2], y), Math.max(r[3], x), Math.max(r[4], y)};
                }
        return r;
    }

    static int count(Bitmap b, int color) {
        return find(b, color)[0];
    }

    /** Fully covered pixels of a text drawn as the widgets draw theirs. */
    int[] ref(String s, int size, int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTypeface(FontLoader.getTypeface(app, "fonts/DejaVuSans.ttf"));
        p.setTextSize(app.getResources().getDimension(size));
        p.setColor(color);
        Bitmap b = Bitmap.createBitmap(300, 50, Bitmap.Config.ARGB_8888);
        // With anti-aliasing only fully covered pixels keep the exact colour, so counts agree only
        // if the widgets draw the text in this font, size and colour.
        new Canvas(b).drawText(s, 9, 30, p);
        return find(b, color);
    }

    /** The state text is as wide as drawn alone (a clock hand under it may add a pixel). */
    boolean shows(Bitmap b, int text) {
        int[] r = ref(app.getString(text), R.dimen.loading_font_size, STATE), f = find(b, STATE);
        // Only widths, right minus left, are compared; with no state pixels the width is about
        // -1000 and the check fails.
        return Math.abs(f[3] - f[1] - r[3] + r[1]) < 2;
    }

    boolean shows(int[] ids, int text) {
        // ids holds widgets 1, 2 and 3 in order: widget 2 is checked by its text, the others by
        // drawn width.
        return text(ids[1]).equals(app.getString(text)) && shows(bmp(ids[0]), text) && shows(bmp(ids[2]), text);
    }

    static void assertHand(Bitmap b, int color, double degrees) {
        int[] pivot = find(b, 0xFFE53935), hand = find(b, color);
        // Both arguments are twice the offset from the pivot's centre to the hand's centre, x
        // rightward and y upward, so the angle runs clockwise from twelve o'clock: a hand right of
        // the pivot gives 90.
        double a = Math.toDegrees(Math.atan2(hand[1] + hand[3] - pivot[1] - pivot[3], pivot[2] + pivot[4] - hand[2] - hand[4]));
        // Adding 900 keeps the difference positive before the modulo, which folds it into -180 to
        // 180; a = -90 with degrees = 270 gives 540 % 360 - 180 = 0, within the 8 allowed.
        assertEquals(0, (a - degrees + 900) % 360 - 180, 8);
    }

    void noProviders() {
        LocationManager lm = app.getSystemService(LocationManager.class);
        // With every provider off there is no device fix, and with no saved city the widgets show
        // the no-location state.
        for (String p : lm.getAllProviders()) shadowOf(lm).setProviderEnabled(p, false);
    }

    @Test
    public void widget1DrawsClockBatteryAndWeatherOrState() throws Exception {
        noProviders();
        int id = place(1);
        PrimaryWeatherProvider.setBatteryLevel(app, 20);
        Bitmap b = bmp(id);
        int white = count(b, WHITE);
        assertTrue(white > 0 && count(b, 0xFFE53935) > 0);
        Date d = new Date();
        assertEquals(ref(new SimpleDateFormat("EEE").format(d), R.dimen.week_font_size, DATE)[0]
                + ref(new SimpleDateFormat("dd MMM").format(d), R.dimen.date_font_size, DATE)[0], count(b, DATE));
        assertTrue(shows(b, R.string.weather_no_location));
        put("location", LONDON);
        redraw();
        // b was taken before the redraw, so this passes only because the widget draws again into
        // the same bitmap.
        Host.idleUntil(() -> count(b, RAIN) > 0);
        assertTrue(count(b, RAIN) > 0 && count(b, WHITE) > white && count(b, STATE) == 0);
    }

    @Test
    public void widget3TurnsHandsAndDrawsBatteryAndWeatherOrState() throws Exception {
        noProviders();
        int id = place(3);
        TertiaryWeatherProvider.updateBattery(app, 45);
        Bitmap b = bmp(id);
        Calendar now = Calendar.getInstance();
        int min = now.get(Calendar.MINUTE);
        assertHand(b, 0xFFFFECB3, min * 6);
        // Integer hour and minute: at 3:40 the hour hand must be at 90 + 20 = 110 degrees and the
        // minute hand at 240.
        assertHand(b, WHITE, now.get(Calendar.HOUR) * 30 + min / 2);
        assertTrue(count(b, 0xFFFDD835) > 0 && count(b, DATE) > 0 && shows(b, R.string.weather_no_location));
        put("location", LONDON);
        redraw();
        Host.idleUntil(() -> count(b, RAIN) > 0);
        assertTrue(count(b, RAIN) > 0 && count(b, STATE) == 0);
        // A save count of one means every save made while drawing on the shared canvas was
        // restored.
        assertEquals(1, ((Canvas) ReflectionHelpers.getStaticField(TertiaryWeatherProvider.class, "widgetCanvas")).getSaveCount());
    }

    @Test
    public void widget2ShowsTemperatureInChosenUnitOrState() throws Exception {
        noProviders();
        int id = place(2);
        assertEquals(app.getString(R.string.weather_no_location), text(id));
        put("location", LONDON);
        redraw();
        Host.idleUntil(() -> text(id).endsWith("F"));
        assertEquals("59\u00b0F", text(id));
        put("temp_unit", "C");
        redraw();
        // No idling here: changing the unit must redraw from the weather already loaded, 59°F
        // becoming 15°C.
        assertEquals("15\u00b0C", text(id));
    }

    @Test
    public void loadsByDeviceLocationOrFails() throws Exception {
        // The server has no such id and answers 404, which must show the no-data state on all
        // three widgets.
        put("location", "1,Nowhere");
        int[] ids = {place(1), place(2), place(3)};
        Host.idleUntil(() -> shows(ids, R.string.weather_no_data_1));
        assertTrue(shows(ids, R.string.weather_no_data_1));
        Host.reset();
        // An empty city makes the widgets use the device fix, and the server answers with the city
        // nearest 48.9, 2.3.
        put("location", "");
        Location fix = new Location(WeatherPrefs.getLocationProvider(app));
        fix.setLatitude(48.9);
        fix.setLongitude(2.3);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        redraw();
        BooleanSupplier paris = () -> text(ids[1]).equals("68\u00b0F") && count(bmp(ids[0]), CLEAR) > 0 && count(bmp(ids[2]), CLEAR) > 0;
        Host.idleUntil(paris);
        assertTrue(paris.getAsBoolean());
    }

    @Test
    public void clicksOpenClockWeatherAndSettings() throws Exception {
        // Clearing these flags makes the providers look up the clock activity again when they next
        // build their views.
        ReflectionHelpers.setStaticField(PrimaryWeatherProvider.class, "clockIntentReady", false);
        ReflectionHelpers.setStaticField(TertiaryWeatherProvider.class, "clockIntentLoaded", false);
        int id1 = place(1);
        ComponentName clock = new ComponentName("com.clock", "com.clock.Alarms");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(clock, new IntentFilter(AlarmClock.ACTION_SHOW_ALARMS));
        // Widget 1 was placed before the clock activity existed, so its clock view has no click
        // action; widgets 2 and 3 come after.
        int id2 = place(2), id3 = place(3);
        assertFalse(shadowOf(m).getViewFor(id1).findViewById(R.id.widget_clock).performClick());
        String w = WeatherActivity.class.getName();
        // Each row is widget id, view id, and the expected activity class or, for an intent with
        // no component, its action.
        for (Object[] c : new Object[][]{{id1, R.id.widget_weather, w}, {id2, R.id.widget_text_2, w},
                {id3, R.id.widget_weather_3, SettingsActivity.class.getName()}, {id3, R.id.widget_clock_3, AlarmClock.ACTION_SHOW_ALARMS}}) {
            shadowOf(m).getViewFor((Integer) c[0]).findViewById((Integer) c[1]).performClick();
            Intent i = shadowOf(app).getNextStartedActivity();
            assertEquals(c[2], i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
    }

    @Test
    public void changedCityForcesNewLoadOnNextRedraw() throws Exception {
        put("location", LONDON);
        Bitmap b = bmp(place(1));
        Host.idleUntil(() -> count(b, RAIN) > 0);
        put("location", "2988507,Paris");
        redraw();
        Host.idleUntil(() -> count(b, CLEAR) > 0);
        assertTrue(count(b, CLEAR) > 0 && count(b, RAIN) == 0);
    }
}
