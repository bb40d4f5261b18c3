/*
 * Exercises WeatherActivity's pager, promo flow and remote-service binding. When a test calls
 * Host.serve on port 8765 the promo config comes from the stub; without that the config request
 * fails. PKG is the promo package and SVC the bind action. standIn answers binds for that pair
 * with binder, and installPromo marks PKG as installed. Events are observed as log lines under
 * "EventTracker", "EventReporter" and "xlb", and as recorded dialogs, notifications, alarms and
 * bound connections.
 */
package app.theme.light.of.jellyfish.weather;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import app.weather.widget.ConfigResponseListener;
import app.weather.widget.IRemoteService;
import app.weather.widget.PromoNoticeReceiver;
import app.weather.widget.PromoStore;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.StubServer;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

    private static final String PKG = "com.example.promo", SVC = IRemoteService.class.getName();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An empty binder; tests compare identity with the activity's remoteService.
     */
    private final IRemoteService.Stub binder = new IRemoteService.Stub() { };
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @After
    public void tearDown() {
        // Only the tests that started a server close it.
        if (server != null) Host.close(server);
    }

    private static WeatherActivity open() {
        return Robolectric.buildActivity(WeatherActivity.class).setup().get();
    }

    private static boolean logged(String tag, String msg) {
        // Only an exact message match counts, so the wording of log lines is part of what is
        // tested.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    private void standIn() {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(SVC).setPackage(PKG),
                new ComponentName(PKG, "RemoteService"), binder);
    }

    private void installPromo() {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void idle() {
        // Runs only tasks already due, without moving the looper clock.
        shadowOf(getMainLooper()).idle();
    }

    private static void seconds(int s) {
        // Moves the looper clock forward, which runs delayed posts such as bind retries that fall
        // within the span.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    @Test
    public void pagerHoldsBothListsAndTracksDragAndSettle() {
        ViewPager pager = open().findViewById(R.id.pager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        // The pager must hold exactly two pages, with postId 101 and 102 in their arguments.
        assertEquals(2, pages.getCount());
        assertEquals(101, pages.getItem(0).getArguments().getInt("postId"));
        assertEquals(102, pages.getItem(1).getArguments().getInt("postId"));
        pager.beginFakeDrag();
        // Drags left by 70% of the pager width, past half a page, so after the drag ends the pager
        // settles and both scroll states are logged.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        idle();
        assertTrue(logged("EventTracker", "page_dragging"));
        assertTrue(logged("EventTracker", "page_settling"));
    }

    @Test
    public void missingPromoPackageShowsDialogNoticeAndDailyAlarm() throws Exception {
        server = Host.serve(8765);
        WeatherActivity a = open();
        // The dialog appears only after the config reply arrives from the stub, hence the wait.
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Try the new weather theme", shadowOf(dialog).getMessage());
        assertEquals("Install", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The button must open the store details page for PKG, with the app name URL-encoded as
        // referrer.
        assertEquals("market://details?id=" + PKG + "&referrer=Weather%20Widget",
                shadowOf(a).getNextStartedActivity().getDataString());
        // "open=0" is reported because PKG is not installed in this test.
        assertTrue(logged("EventReporter", "open=0"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        ShadowNotificationManager notices = shadowOf(nm);
        // One promo notice is posted as soon as the dialog flow runs.
        assertEquals(1, notices.size());
        AlarmManager am = app.getSystemService(AlarmManager.class);
        ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // The alarm must be about one day ahead; the 60 s tolerance absorbs the time the test
        // itself takes.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getTriggerAtMs() - System.currentTimeMillis(), 60000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PromoNoticeReceiver.class.getName(), fired.getComponent().getClassName());
        // Notices are cleared before each send, so the count afterwards shows only what the
        // receiver posted.
        nm.cancelAll();
        // While PKG is missing, firing the alarm posts the notice again.
        alarm.operation.send();
        idle();
        assertEquals(1, notices.size());
        installPromo();
        nm.cancelAll();
        // Once PKG is installed, firing the alarm posts nothing.
        alarm.operation.send();
        idle();
        assertEquals(0, notices.size());
    }

    @Test
    public void installedPromoPackageIsReportedAndBoundOnce() throws Exception {
        server = Host.serve(8765);
        installPromo();
        standIn();
        WeatherActivity a = open();
        // With PKG installed the activity reports "open=1" and binds the remote service.
        Host.idleUntil(() -> logged("EventReporter", "open=1"));
        assertSame(binder, a.remoteService);
        // Five seconds of looper time would run any pending retry, yet exactly one connection and
        // no dialog must remain.
        seconds(5);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void savedPromoServiceIsBoundThroughStandIn() {
        // With the package saved before opening, binding happens without a server, from the saved
        // value alone.
        PromoStore.savePackage(app, PKG);
        standIn();
        WeatherActivity a = open();
        idle();
        assertSame(binder, a.remoteService);
        seconds(5);
        // One successful bind means no retry was scheduled.
        assertEquals(1, WeatherActivity.getBindAttempts(a));
    }

    @Test
    public void unboundServiceIsTriedThreeTimesASecondApart() {
        PromoStore.savePackage(app, PKG);
        // Binds to SVC are made to fail, so the activity retries: one attempt per second, each
        // adding a connection, up to three.
        shadowOf(app).declareActionUnbindable(SVC);
        WeatherActivity a = open();
        for (int i = 1; i <= 3; i++) {
            idle();
            assertEquals(i, WeatherActivity.getBindAttempts(a));
            assertEquals(i, shadowOf(app).getBoundServiceConnections().size());
            seconds(1);
        }
        // Ten more seconds must not bring a fourth attempt.
        seconds(10);
        assertEquals(3, WeatherActivity.getBindAttempts(a));
    }

    @Test
    public void failedOrIncompleteConfigDoesNothing() throws Exception {
        // No server runs in this test, so the config request fails and the activity logs
        // "onErrorResponse:" under "xlb".
        WeatherActivity a = open();
        Host.idleUntil(() -> logged("xlb", "onErrorResponse:"));
        assertTrue(logged("xlb", "onErrorResponse:"));
        // A reply with only pkg and btn must bring neither a dialog nor a report.
        new ConfigResponseListener(a).onResponse(new JSONObject("{\"pkg\":\"" + PKG + "\",\"btn\":\"Install\"}"));
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowLog.getLogsForTag("EventReporter").isEmpty());
    }
}
