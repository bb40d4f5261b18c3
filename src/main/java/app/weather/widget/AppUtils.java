/*
 * Package checks and store intents for the promo flow: whether a package is installed, and a
 * store-page intent for it.
 */
package app.weather.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUtils {

	public static boolean isInstalled(Context context, String pkg) {
		// A null or empty name returns false without asking the PackageManager.
		if (pkg == null || pkg.length() == 0) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The store page of pkg, with appName as referrer. */
	public static Intent buildLaunchIntent(String pkg, String appName) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg + "&referrer=" + Uri.encode(appName)))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
