/*
 * Keeps the placed home-screen widgets up to date from one started service. A sticky battery
 * receiver redraws each placed provider with the new battery level. A StopTask runs with a
 * ServiceStopCallback. A Worker starts a network check at once and again every 30 minutes. The
 * check's callback lands in onCheckSucceeded or onCheckFailed. Every provider step first asks
 * placed(), so providers with no widget on screen are skipped, except for the FAILED state, which
 * is set on all three.
 */
package app.theme.light.of.jellyfish.weather;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.DateUtils;

import app.weather.widget.CheckTask;
import app.weather.widget.ServiceStopCallback;
import app.weather.widget.ServiceTaskRunnable;
import app.weather.widget.StopTask;
import app.weather.widget.WeatherServiceCallback;

/**
 * The one update service: minute tick, battery level, periodic weather reload of the placed widgets.
 */
public class WeatherUpdateService extends Service {

    /**
     * Only starts carrying this action trigger a redraw; plain start() calls only make sure the
     * service is running.
     */
    static final String ACTION_REFRESH = "app.theme.light.of.jellyfish.weather.REFRESH";

    private StopTask tick;
    private Worker worker;
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Integer percent, truncated. For example, level 45 with scale 100 gives 45, and level
            // 9 with scale 10 gives 90. A missing scale extra counts as 100.
            int pct = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                    / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            Context ctx = WeatherUpdateService.this;
            if (placed(ctx, PrimaryWeatherProvider.class)) PrimaryWeatherProvider.setBatteryLevel(ctx, pct);
            if (placed(ctx, TertiaryWeatherProvider.class)) TertiaryWeatherProvider.updateBattery(ctx, pct);
            if (placed(ctx, SecondaryWeatherProvider.class))
                SecondaryWeatherProvider.updateWidget(ctx, SecondaryWeatherProvider.getRemoteViews(ctx));
        }
    };

    public static void start(Context ctx) {
        ctx.startService(new Intent(ctx, WeatherUpdateService.class));
    }

    public static void stop(Context ctx) {
        ctx.stopService(new Intent(ctx, WeatherUpdateService.class));
    }

    public static void requestUpdate(Context ctx) {
        ctx.startService(new Intent(ctx, WeatherUpdateService.class).setAction(ACTION_REFRESH));
    }

    /**
     * True when the home screen holds at least one widget of that provider class.
     */
    static boolean placed(Context ctx, Class<?> provider) {
        return AppWidgetManager.getInstance(ctx).getAppWidgetIds(new ComponentName(ctx, provider)).length > 0;
    }

    /** Redraws every placed widget. */
    public static void refresh(WeatherUpdateService service) {
        if (placed(service, PrimaryWeatherProvider.class)) PrimaryWeatherProvider.refreshWidget(service);
        if (placed(service, TertiaryWeatherProvider.class)) TertiaryWeatherProvider.refreshViews(service);
        if (placed(service, SecondaryWeatherProvider.class))
            SecondaryWeatherProvider.updateWidget(service, SecondaryWeatherProvider.getRemoteViews(service));
    }

    /** The network is up: reloads the weather of the placed widgets. */
    public static void onCheckSucceeded(WeatherUpdateService service) {
        if (placed(service, PrimaryWeatherProvider.class)) PrimaryWeatherProvider.loadWeather(service);
        if (placed(service, TertiaryWeatherProvider.class)) TertiaryWeatherProvider.loadWeather(service);
        if (placed(service, SecondaryWeatherProvider.class)) SecondaryWeatherProvider.loadWeather(service);
    }

    /** The network is down: the failure shows at the next redraw. */
    public static void onCheckFailed(WeatherUpdateService service) {
        // Set for all three providers whether or not they are placed; nothing is redrawn here.
        PrimaryWeatherProvider.setLoadState(PrimaryWeatherProvider.WeatherState.FAILED);
        TertiaryWeatherProvider.setLoadState(TertiaryWeatherProvider.WeatherState.FAILED);
        SecondaryWeatherProvider.setLoadState(SecondaryWeatherProvider.WeatherState.FAILED);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level right after
        // registering.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        tick = new StopTask(new ServiceStopCallback(this));
        tick.start();
        worker = new Worker(this);
        // The worker's first run is posted at once, so a check starts as soon as the service is
        // created.
        worker.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts a sticky service, so the null check is
        // needed.
        if (intent != null && ACTION_REFRESH.equals(intent.getAction())) refresh(this);
        // START_STICKY has the system recreate the service after it is killed, with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Each teardown step mirrors one in onCreate, so no receiver, tick or pending reload
        // outlives the service.
        unregisterReceiver(batteryReceiver);
        tick.stop();
        worker.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The periodic weather reload: a network check now and then every PERIOD. */
    public static class Worker {
        /**
         * 30 minutes, which is 1,800,000 ms between reload runs.
         */
        static final long PERIOD = 30 * DateUtils.MINUTE_IN_MILLIS;
        /**
         * One handler on the main looper holds the chain of posted runs, so stop() can clear it in
         * one call.
         */
        final Handler handler = new Handler(Looper.getMainLooper());
        final WeatherUpdateService service;

        public Worker(WeatherUpdateService service) {
            this.service = service;
        }

        public void start() {
            handler.post(new ServiceTaskRunnable(this));
        }

        public void stop() {
            handler.removeCallbacksAndMessages(null);
        }

        public static void process(Worker w) {
            new CheckTask(w.service, new WeatherServiceCallback(w.service)).start();
            // The next run is scheduled whatever the check returns, so the cycle keeps going until
            // stop() removes the pending post.
            w.handler.postDelayed(new ServiceTaskRunnable(w), PERIOD);
        }
    }
}
