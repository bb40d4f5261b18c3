/*
 * Opens the weather activity against the stubs server on port 8765 and checks its two theme pages:
 * what each grid lists, what a click does, pull to refresh, and which fragment each post id gives.
 * setUp finds each page's grid through its fragment's post id and waits until the first cell of
 * both grids shows an icon, so every test starts with both lists loaded.
 */
package app.weather.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.R;
import app.theme.light.of.jellyfish.weather.WeatherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class ThemeListTest {

    private StubServer server;
    private WeatherActivity activity;
    private final GridView[] grids = new GridView[2];

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = Host.serve(8765);
        activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // Post ids 101 and 102 map to grid slots 0 and 1.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            grids[((BaseListFragment) f).postId - 101] = ((BaseListFragment) f).grid;
        Host.idleUntil(() -> cell(grids[0], 0).endsWith("icon") && cell(grids[1], 0).endsWith("icon"));
    }

    @After
    public void tearDown() {
        Host.close(server);
    }

    private static String cell(GridView grid, int i) {
        View c = grid.getChildAt(i);
        // A cell not yet laid out reads as "", which keeps the wait in setUp retrying.
        if (c == null) return "";
        // Builds the name, then " NEW" if the mark is visible, then " icon" once the image has
        // loaded, e.g. "Aurora NEW icon".
        return ((TextView) c.findViewById(R.id.name)).getText() + (c.findViewById(R.id.new_mark).getVisibility() == View.VISIBLE ? " NEW" : "")
                + (((ImageView) c.findViewById(R.id.icon)).getDrawable() != null ? " icon" : "");
    }

    @Test
    public void eachPageShowsItsList() {
        // Six is the stubs server's page size of six themes; the second post has only three.
        assertEquals(6, grids[0].getAdapter().getCount());
        assertEquals("Aurora NEW icon", cell(grids[0], 0));
        assertEquals("Ocean icon", cell(grids[0], 1));
        assertEquals(3, grids[1].getAdapter().getCount());
        assertEquals("Jellyfish NEW icon", cell(grids[1], 0));
    }

    @Test
    public void clickClearsNewOpensStoreAndTracks() {
        grids[0].performItemClick(grids[0].getChildAt(0), 0, 0);
        // The click's effects are posted to the main looper, so it runs before the NEW mark is
        // checked.
        shadowOf(getMainLooper()).idle();
        assertEquals("Aurora icon", cell(grids[0], 0));
        assertEquals("market://details?id=com.example.theme.aurora&referrer=Weather%20Widget",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(ShadowLog.getLogsForTag("EventTracker").stream().anyMatch(l -> l.msg.equals("theme_click")));
    }

    @Test
    public void pullToRefreshReloadsAndEndsSpinner() throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) grids[0].getParent();
        Object old = grids[0].getAdapter();
        long t = SystemClock.uptimeMillis();
        // A press near the top followed by a 290 px drag downward starts the refresh spinner.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
        assertTrue(refresh.isRefreshing());
        // A reload installs a new adapter object, so a changed identity shows that the reload has
        // ended.
        Host.idleUntil(() -> grids[0].getAdapter() != old);
        assertNotSame(old, grids[0].getAdapter());
        assertFalse(refresh.isRefreshing());
        assertEquals(activity.getString(R.string.loading_new_theme_list), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void factoryGivesPagesByPostId() {
        assertEquals(ThemeListFragment.class, FragmentFactory.createFragment(101).getClass());
        assertEquals(SecondaryListFragment.class, FragmentFactory.createFragment(102).getClass());
        assertThrows(IllegalArgumentException.class, () -> FragmentFactory.createFragment(103));
    }
}
