/*
 * Handles two message codes posted back to the weather activity. Code 2 retries binding the remote
 * service while it is still null. Code 4 shows the promotion only when the promoted package is not
 * installed; otherwise it reports the open and binds the service if needed. Any other code is
 * ignored.
 */
package app.weather.widget;

import android.os.Handler;
import android.os.Message;

import app.theme.light.of.jellyfish.weather.WeatherActivity;

public class ActivityHandler extends Handler {

	final WeatherActivity activity;
	
	public ActivityHandler(WeatherActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			
			// retry binding the remote service, at most three attempts
			if (activity.remoteService == null) {
				
				activity.bindRemoteService();
				
				WeatherActivity.increaseBindAttempts(activity);
				// The counter is read after it is raised, so reposting stops once it reaches 3.
				// Below that, another code-2 message is queued 1000 ms later.
				if (WeatherActivity.getBindAttempts(activity) < 3) {
					
					WeatherActivity.getHandler(activity).sendEmptyMessageDelayed(2, 1000);
				}
			}
			break;
		case 4:
			
			if (!AppUtils.isInstalled(activity, WeatherActivity.getPromoPackage(activity))) {
				WeatherActivity.getPromoView(activity).show(WeatherActivity.getPromoButtonText(activity), WeatherActivity.getPromoText(activity));
				// The second report value is "0" for an uninstalled promoted package and "1" for
				// an installed one.
				EventReporter.report(activity, "open", "0");
				PromoHelper.showNotice(activity);
				PromoHelper.scheduleNotice(activity);
			}else {
				
				EventReporter.report(activity, "open", "1");
				if (activity.remoteService == null) {
					
					activity.bindRemoteService();
				}
			}
			break;
		default:
			break;
		}
	}

}
