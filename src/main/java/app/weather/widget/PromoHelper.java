/*
 * Posts the promo notification for the package saved in PromoStore and arms a one-shot alarm that
 * later hands control to PromoNoticeReceiver. showNotice creates the notification channel first on
 * API 26 and above. Both methods read only PromoStore and the system services.
 */
package app.weather.widget;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.theme.R;

public class PromoHelper {

	static final String CHANNEL = "promo";
	static final int NOTICE_ID = 1;

	/** Posts a notification for the saved promo package; tapping it opens the package's store page. */
	public static void showNotice(Context context) {
		String pkg = PromoStore.getPackage(context);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 a notification must name a channel, so the channel is created on every call
		// before the builder that uses its id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.promo_channel),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// AppUtils builds the launch intent from the saved package and the app name;
		// WeatherActivityTest expects it to open the package's store details page with the app
		// name as referrer.
		Intent intent = AppUtils.buildLaunchIntent(pkg, context.getString(R.string.app_name));
		// The fixed NOTICE_ID makes each call replace the previous promo notice rather than add
		// another; setAutoCancel removes it once tapped.
		nm.notify(NOTICE_ID, builder.setSmallIcon(R.drawable.ic_notice)
				.setContentTitle(context.getString(R.string.promo_notice_title))
				.setContentText(pkg)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
				.build());
	}

	/** Sets an alarm one day later that shows the notice again while the package is still missing. */
	public static void scheduleNotice(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 with the same explicit receiver intent yields an equal PendingIntent each
		// time, so a repeated call replaces the pending alarm instead of adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, PromoNoticeReceiver.class),
				PendingIntent.FLAG_IMMUTABLE);
		// RTC fires at wall-clock time without waking the device. The alarm is one-shot:
		// PromoNoticeReceiver does not set a new one.
		am.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, pi);
	}
}
