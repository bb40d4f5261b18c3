/*
 * Receives the alarm set by PromoHelper.scheduleNotice.
 */
package app.weather.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The alarm of PromoHelper.scheduleNotice: the notice shows again while the promo package is missing. */
public class PromoNoticeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The package is read and checked when the alarm fires, so installing it in the meantime
		// suppresses the notice.
		if (!AppUtils.isInstalled(context, PromoStore.getPackage(context))) {
			PromoHelper.showNotice(context);
		}
	}
}
