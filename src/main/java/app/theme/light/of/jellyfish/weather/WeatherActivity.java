/*
 * Hosts a two-page theme browser and the promo setup for the launcher screen. onCreate builds the
 * pager, the ActivityHandler and the PromoView, sends the promo config request, then posts message
 * 2 to the handler. The helper classes in app.weather.widget reach this activity's private state
 * through the static accessors at the bottom. onDestroy undoes the work of onCreate and
 * bindRemoteService: it drops pending handler messages, cancels the tagged requests and unbinds
 * the service when a bind succeeded.
 */
package app.theme.light.of.jellyfish.weather;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import app.weather.widget.ActivityHandler;
import app.weather.widget.ConfigResponseListener;
import app.weather.widget.ErrorLogListener;
import app.weather.widget.FragmentFactory;
import app.weather.widget.IRemoteService;
import app.weather.widget.PageChangeListener;
import app.weather.widget.PromoStore;
import app.weather.widget.PromoView;
import app.weather.widget.ServiceConnectionListener;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/** Launcher screen: two theme-list pages, the promo config request and the promo package's remote service. */
public class WeatherActivity extends FragmentActivity {

    /**
     * Static, so it is shared by every instance; isDebug returns false until some instance has run
     * onCreate.
     */
    private static boolean debug;

    public IRemoteService remoteService;
    private final ServiceConnectionListener connection = new ServiceConnectionListener(this);
    /**
     * True once any bindService call has returned true; onDestroy reads it to decide whether to
     * unbind.
     */
    private boolean bound;
    /**
     * Changed only through increaseBindAttempts and never reset here, so it counts attempts for
     * the life of this instance.
     */
    private int bindAttempts;
    private Handler handler;
    private PromoView promoView;
    private RequestQueue queue;
    private String promoPackage, promoButtonText, promoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        setContentView(R.layout.activity_weather);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Page positions 0 and 1 map to factory ids 101 and 102.
                return FragmentFactory.createFragment(101 + position);
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        pager.setOnPageChangeListener(new PageChangeListener(this));
        handler = new ActivityHandler(this);
        promoView = new PromoView(this);
        queue = Volley.newRequestQueue(this);
        // Tagging the request with this activity lets onDestroy's cancelAll(this) drop it if it is
        // still pending.
        queue.add(new JsonObjectRequest(Request.Method.GET, getString(R.string.server_url) + "config", (JSONObject) null,
                new ConfigResponseListener(this), new ErrorLogListener(this)).setTag(this));
        // Sent last, so the handler, promoView and queue are all set before the message is
        // handled.
        handler.sendEmptyMessage(2);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        queue.cancelAll(this);
        // unbindService throws IllegalArgumentException for a connection that is not bound, hence
        // the guard.
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        super.onDestroy();
    }

    /** Binds IRemoteService of the saved promo package; nothing when none is saved. */
    public void bindRemoteService() {
        String pkg = PromoStore.getPackage(this);
        if (pkg == null || pkg.length() == 0) return;
        // The intent action is the interface's class name, limited to pkg. With |= a later failed
        // call cannot clear a bind that already succeeded.
        bound |= bindService(new Intent(IRemoteService.class.getName()).setPackage(pkg), connection, BIND_AUTO_CREATE);
    }

    /**
     * Static accessors let the listener and handler classes read and write this activity's private
     * fields.
     */
    public static void increaseBindAttempts(WeatherActivity a) { a.bindAttempts++; }
    public static int getBindAttempts(WeatherActivity a) { return a.bindAttempts; }
    public static Handler getHandler(WeatherActivity a) { return a.handler; }
    public static PromoView getPromoView(WeatherActivity a) { return a.promoView; }
    public static String getPromoPackage(WeatherActivity a) { return a.promoPackage; }
    public static void setPromoPackage(WeatherActivity a, String s) { a.promoPackage = s; }
    public static String getPromoButtonText(WeatherActivity a) { return a.promoButtonText; }
    public static void setPromoButtonText(WeatherActivity a, String s) { a.promoButtonText = s; }
    public static String getPromoText(WeatherActivity a) { return a.promoText; }
    public static void setPromoText(WeatherActivity a, String s) { a.promoText = s; }

    /** The app's debug flag (FLAG_DEBUGGABLE), read when the activity is created. */
    public static boolean isDebug() { return debug; }
}
