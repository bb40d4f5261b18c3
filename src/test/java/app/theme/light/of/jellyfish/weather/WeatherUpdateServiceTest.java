/*
 * Drives the weather update service and the widget providers under Robolectric and checks when the
 * service starts, what it redraws and when it stops. Widgets are placed through the shadow widget
 * manager. Start requests the providers queue are taken from the shadow application and handed to
 * a service controller by hand, and the main looper is advanced to fire the service's timers.
 * setUp restores the process statics and turns location off, so weather can only come from a saved
 * city.
 */
package app.theme.light.of.jellyfish.weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServer;
import stubs.WidgetHost;
import support.Host;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class WeatherUpdateServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());

    @Before
    public void setUp() throws Exception {
        Host.reset();
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
    }

    private int place(Class<? extends AppWidgetProvider> provider, int layout) {
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout);
    }

    private TextView text(int id) {
        return (TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    private ServiceController<WeatherUpdateService> service() {
        return Robolectric.buildService(WeatherUpdateService.class).create();
    }

    /**
     * Delivers every queued start request to the one controller with start id 1 until the queue is
     * empty; requests queued during delivery are picked up by the same loop.
     */
    private void run(ServiceController<WeatherUpdateService> s) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) s.withIntent(i).startCommand(0, 1);
    }

    /**
     * Work finished on other threads reaches the main looper only later, so after a first idle
     * this waits up to 200 × 10 ms of real time for something to be queued, then runs it.
     */
    private void check() throws InterruptedException {
        main.idle();
        for (int i = 0; i < 200 && main.isIdle(); i++) Thread.sleep(10);
        main.idle();
    }

    private void network(boolean up) {
        // A null active network reads as offline; the up case is a connected Wi-Fi network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void firstWidgetStartsServiceAndUpdateRedrawsEveryWidget() {
        network(false);
        new SecondaryWeatherProvider().onEnabled(app);
        // Enabling the first widget is what queues the service's start; the test takes that intent
        // to build the controller below.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(WeatherUpdateService.class.getName(), start.getComponent().getClassName());
        int two = place(SecondaryWeatherProvider.class, R.layout.widget_main_2);
        int one = place(PrimaryWeatherProvider.class, R.layout.widget_main);
        ServiceController<WeatherUpdateService> s = Robolectric.buildService(WeatherUpdateService.class, start).create();
        // Both widgets must be drawn with the network down, so a redraw must not wait on a weather
        // load.
        run(s);
        assertNotEquals("", text(two).getText().toString());
        ImageView image = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(one).findViewById(R.id.widget);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void minuteTickRedrawsUntilDestroyed() {
        network(false);
        int two = place(SecondaryWeatherProvider.class, R.layout.widget_main_2);
        ServiceController<WeatherUpdateService> s = service();
        // Creating the service alone draws nothing; only the tick one minute later fills the text.
        main.idle();
        assertEquals("", text(two).getText().toString());
        main.idleFor(Duration.ofMinutes(1));
        assertNotEquals("", text(two).getText().toString());
        // Blanking the text makes any later redraw visible, so two quiet minutes after destroy
        // show that the service's ticks stop with it.
        text(two).setText("");
        s.destroy();
        main.idleFor(Duration.ofMinutes(2));
        assertEquals("", text(two).getText().toString());
    }

    @Test
    public void batteryChangeSetsLevelWidgetsDraw() {
        place(PrimaryWeatherProvider.class, R.layout.widget_main);
        place(TertiaryWeatherProvider.class, R.layout.widget_main_3);
        // The sticky broadcast exists before the service is created; 30 on a scale of 200 must
        // become 15, that is level × 100 / scale.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200));
        service();
        main.idle();
        assertEquals(15, PrimaryWeatherProvider.batteryLevel);
        assertEquals(15, TertiaryWeatherProvider.batteryLevel);
    }

    @Test
    public void periodicReloadFailsOfflineAndLoadsOnceOnline() throws Exception {
        // Starting and stopping the server leaves the proxy properties pointing at a closed port,
        // so every request fails as if offline.
        StubServer server = Host.serve(18762);
        server.stop();
        try {
            Settings.System.putString(app.getContentResolver(), "location", "2643743,London");
            network(false);
            int two = place(SecondaryWeatherProvider.class, R.layout.widget_main_2);
            ServiceController<WeatherUpdateService> s = service();
            check();
            run(s);
            String failed = app.getString(R.string.weather_no_data_1);
            Host.idleUntil(() -> failed.equals(text(two).getText().toString()));
            assertEquals(failed, text(two).getText().toString());
            server = Host.serve(18762);
            network(true);
            // The new server answers only a fresh load, which the 30 minutes on the clock must
            // trigger, so the reload period may not exceed that.
            main.idleFor(Duration.ofMinutes(30));
            Host.idleUntil(() -> "59°F".equals(text(two).getText().toString()));
            assertEquals("59°F", text(two).getText().toString());
        } finally {
            // By now server holds the second server, so that one is stopped and the proxy
            // properties are cleared.
            Host.close(server);
        }
    }

    @Test
    public void lastWidgetRemovedStopsService() {
        AppWidgetProvider one = new PrimaryWeatherProvider(), two = new SecondaryWeatherProvider();
        one.onEnabled(app);
        two.onEnabled(app);
        two.onDisabled(app);
        assertNull(shadowOf(app).getNextStoppedService());
        one.onDisabled(app);
        assertEquals(WeatherUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void extraDisableDoesNotDriveCountBelowZero() {
        AppWidgetProvider one = new PrimaryWeatherProvider(), two = new SecondaryWeatherProvider();
        // Disabling at a count of zero still stops the service but must leave the count at zero;
        // at -1, the two enables and one disable below would bring it back to 0 and stop the
        // service again.
        two.onDisabled(app);
        assertNotNull(shadowOf(app).getNextStoppedService());
        one.onEnabled(app);
        two.onEnabled(app);
        two.onDisabled(app);
        assertNull(shadowOf(app).getNextStoppedService());
    }
}
