/*
 * Runs as one Robolectric test that walks the app the way the system would. It starts the HTTP
 * stub and routes the app's traffic to it through proxy properties. It posts a location and
 * battery state, then places the three widgets one by one, running after each the service starts
 * they request. Once the widget text shows a temperature, it saves the bitmaps and prints the
 * screen contents. Two things are shared across steps: the single WeatherUpdateService controller,
 * and the main looper, which idle() advances in both simulated and real time so replies from other
 * threads can land.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.fragment.ThemeObj;
import app.theme.light.of.jellyfish.weather.PrimaryWeatherProvider;
import app.theme.light.of.jellyfish.weather.R;
import app.theme.light.of.jellyfish.weather.SecondaryWeatherProvider;
import app.theme.light.of.jellyfish.weather.SettingsActivity;
import app.theme.light.of.jellyfish.weather.TertiaryWeatherProvider;
import app.theme.light.of.jellyfish.weather.WeatherActivity;
import app.theme.light.of.jellyfish.weather.WeatherUpdateService;
import app.weather.widget.IRemoteService;
import app.weather.widget.PromoStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;
import stubs.WidgetHost;

/**
 * The start: Android is the host of this app; here Robolectric is. This driver starts the stubs/ server, then does what
 * the device would: gives a network location fix, places one of each widget and calls the providers as the widget host
 * does, starts the service they ask for, opens WeatherActivity and SettingsActivity. It writes each widget's bitmap to
 * target/run/ and prints what each screen shows. Run: mvn -B test -Dtest=AppDriver -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = WidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDriver {

    /**
     * Created on the first start request and reused afterwards, so all requests reach one service
     * instance, as on a device where a running service gets further onStartCommand calls.
     */
    private ServiceController<WeatherUpdateService> service;

    @Test
    public void start() throws Exception {
        // Port 8765 must match http.proxyPort below. Java's default proxy selector reads these
        // properties, which sends the app's HTTP requests to the stub; the finally block clears
        // them and stops the server even when a step throws.
        StubServer server = StubServer.start(8765);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "8765");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The fix is posted once for every enabled provider, renamed each time, so whichever
            // provider the app asks for has a location.
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(48.86);
            fix.setLongitude(2.35);
            fix.setTime(System.currentTimeMillis());
            LocationManager locations = app.getSystemService(LocationManager.class);
            for (String provider : locations.getProviders(true)) {
                fix.setProvider(provider);
                // A fresh copy per post, because fix itself is changed again on the next
                // iteration.
                shadowOf(locations).simulateLocation(new Location(fix));
            }
            // Sent as sticky, so registering for ACTION_BATTERY_CHANGED with a null receiver
            // returns it at once: level 80 over scale 100 is 80%.
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                    .putExtra(BatteryManager.EXTRA_SCALE, 100));

            AppWidgetManager manager = AppWidgetManager.getInstance(app);
            // Entry i of providers, layouts and ids belongs to widget i; the three arrays must
            // keep the length 3 that the loop uses.
            Class<?>[] providers = {PrimaryWeatherProvider.class, SecondaryWeatherProvider.class, TertiaryWeatherProvider.class};
            int[] layouts = {R.layout.widget_main, R.layout.widget_main_2, R.layout.widget_main_3};
            int[] ids = new int[3];
            for (int i = 0; i < 3; i++) {
                @SuppressWarnings("unchecked")
                Class<? extends AppWidgetProvider> cls = (Class<? extends AppWidgetProvider>) providers[i];
                // onEnabled is called before the widget is created, the order the host uses for a
                // provider's first widget.
                cls.getDeclaredConstructor().newInstance().onEnabled(app);
                // The returned id is what getViewFor needs later to read this widget's views.
                ids[i] = shadowOf(manager).createWidget(cls, layouts[i]);
                // Draining started services after each widget lets the service handle that
                // widget's request before the next one is placed.
                runServices(app);
            }
            // Polls until widget 2's text ends with "F", the unit WeatherPrefs reports when none
            // is stored. idle stops trying after 200 rounds, so the run continues even if the text
            // never appears.
            idle(() -> ((TextView) shadowOf(manager).getViewFor(ids[1]).findViewById(R.id.widget_text_2)).getText().toString().endsWith("F"));
            // Runs any service starts requested while waiting.
            runServices(app);
            new File("target/run").mkdirs();
            // Widgets 1 and 3 carry an ImageView whose bitmap is saved as is; widget 2 is read as
            // a TextView and drawn into a bitmap below.
            save(shadowOf(manager).getViewFor(ids[0]), R.id.widget, "target/run/widget1.png");
            save(shadowOf(manager).getViewFor(ids[2]), R.id.widget_3, "target/run/widget3.png");
            TextView text2 = shadowOf(manager).getViewFor(ids[1]).findViewById(R.id.widget_text_2);
            Bitmap b2 = Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888);
            // The TextView is measured and laid out to exactly the 300x120 bitmap before draw, so
            // it has bounds to draw its text into.
            text2.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
            text2.layout(0, 0, 300, 120);
            text2.draw(new android.graphics.Canvas(b2));
            write(b2, "target/run/widget2.png");
            System.out.println("Widget 2 shows: " + text2.getText());

            // Answers a bind to the IRemoteService action with an empty binder. The package is the
            // one the app saved, or "com.example.promo" when nothing was saved yet, so the
            // activity's bindService finds a service.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(IRemoteService.class.getName()).setPackage(PromoStore.getPackage(app) == null ? "com.example.promo" : PromoStore.getPackage(app)),
                    new ComponentName("com.example.promo", "RemoteService"), new IRemoteService.Stub() { });
            WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
            // Waits until both pages show a filled grid and the remote service is bound; print is
            // false here so polling prints nothing.
            idle(() -> grids(activity.getWindow().getDecorView(), false) >= 2 && activity.remoteService != null);
            System.out.println("WeatherActivity shows:");
            grids(activity.getWindow().getDecorView(), true);
            // Null when no dialog was shown, in which case no dialog line is printed.
            AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
            if (promo != null)
                System.out.println("  promo dialog: " + shadowOf(promo).getMessage() + " [" + promo.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
            // Prints title and text of every posted notification, including the promo notice when
            // one was posted.
            for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
                System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            System.out.println("  remote service bound: " + (activity.remoteService != null));

            // Built through setup(), so the preference screen exists and each preference's summary
            // can be read.
            PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            System.out.println("SettingsActivity shows:");
            for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
                Preference p = settings.getPreferenceScreen().getPreference(i);
                System.out.println("  " + p.getTitle() + ": " + p.getSummary());
            }
        } finally {
            // Clearing the proxy properties keeps them from leaking into later tests in the same
            // JVM.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }

    /** Starts (or sends the intent to) the service the app asked the system for. */
    private void runServices(Application app) {
        // getNextStartedService pops each recorded startService intent once, so the loop ends when
        // the queue is empty, including starts recorded while the loop runs.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The first intent creates the service; every intent, the first included, is delivered
            // with flags 0 and startId 1.
            if (service == null) service = Robolectric.buildService(WeatherUpdateService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /**
     * Each round moves the looper clock 50 ms and also sleeps 50 ms of real time, so work on other
     * threads can post back. After at most 200 rounds, about 10 s, it returns whether or not done
     * became true, and a final idle runs whatever is already due.
     */
    private static void idle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Counts the filled theme grids under view; prints their cells when asked. */
    private static int grids(View view, boolean print) {
        // A GridView counts 1 only when its adapter has items, and its children are not searched;
        // other view groups add up their children, so a decor view holding two filled pages gives
        // 2.
        if (view instanceof GridView) {
            GridView grid = (GridView) view;
            if (grid.getAdapter() == null || grid.getAdapter().getCount() == 0) return 0;
            if (print) {
                System.out.println("  page:");
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    // Every grid item must be a ThemeData, or the cast fails.
                    ThemeObj.ThemeData t = (ThemeObj.ThemeData) grid.getAdapter().getItem(i);
                    System.out.println("    " + t.name + (t.getNewFlag() == 1 ? "  NEW" : ""));
                }
            }
            return 1;
        }
        // Leaf views that are not grids count 0.
        int n = 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += grids(((ViewGroup) view).getChildAt(i), print);
        return n;
    }

    private static void save(View widget, int imageId, String path) throws Exception {
        // The ImageView's drawable must be a BitmapDrawable, or the cast throws.
        write(((BitmapDrawable) ((ImageView) widget.findViewById(imageId)).getDrawable()).getBitmap(), path);
    }

    private static void write(Bitmap bitmap, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
