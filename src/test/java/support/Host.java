/*
 * Tests call reset first, then serve if they need the network, and must pass that server to close
 * so the proxy properties do not leak into the next test; idleUntil is how they wait for loads
 * that finish on other threads.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.theme.light.of.jellyfish.weather.PrimaryWeatherProvider;
import app.theme.light.of.jellyfish.weather.SecondaryWeatherProvider;
import app.theme.light.of.jellyfish.weather.TertiaryWeatherProvider;
import app.weather.widget.WeatherManager;
import app.weather.widget.WidgetCounter;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** What the tests share: the stubs server with the weather host routed to it, looper idling, and a clean process state. */
public final class Host {

    private Host() {
    }

    /** Starts the stubs server on port and routes the library's fixed weather host to it. */
    public static StubServer serve(int port) throws IOException {
        StubServer server = StubServer.start(port);
        // These properties send every plain HTTP request, whatever its host, to this port, so the
        // weather library and the app's own server both reach one stubs server, which answers by
        // path.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return server;
    }

    public static void close(StubServer server) {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Runs the main looper (its clock moving on) until done holds, for at most about ten seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round moves the looper clock 50 ms and sleeps 20 ms of real time so background
        // loads can post back; after 200 rounds it gives up silently, so callers assert again
        // afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new process: the static state that Android drops with the process is dropped between tests here. */
    public static void reset() throws ReflectiveOperationException {
        set(WeatherManager.class, "instance", null);
        set(WidgetCounter.class, "enabledCount", 0);
        set(PrimaryWeatherProvider.class, "lastLocation", "");
        set(TertiaryWeatherProvider.class, "lastLocation", "");
        set(SecondaryWeatherProvider.class, "lastLocation", "");
        set(PrimaryWeatherProvider.class, "widgetBitmap", null);
        set(PrimaryWeatherProvider.class, "canvas", null);
        set(TertiaryWeatherProvider.class, "widgetBitmap", null);
        set(TertiaryWeatherProvider.class, "widgetCanvas", null);
        // Each provider's load state goes back to UNKOWN, so no test starts in a state left by
        // another.
        PrimaryWeatherProvider.setLoadState(PrimaryWeatherProvider.WeatherState.UNKOWN);
        SecondaryWeatherProvider.setLoadState(SecondaryWeatherProvider.WeatherState.UNKOWN);
        TertiaryWeatherProvider.setLoadState(TertiaryWeatherProvider.WeatherState.UNKOWN);
    }

    private static void set(Class<?> cls, String field, Object value) throws ReflectiveOperationException {
        // The null target works because every field set here is static.
        java.lang.reflect.Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
