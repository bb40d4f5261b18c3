package app.weather.widget;

import android.view.Gravity;
import android.widget.Toast;

import app.theme.R;

/**
 * Reloads the list, then ends the refresh spinner and shows a toast only when
 * refreshLayout.isRefreshing() returns true.
 */
class ThemeRefreshRunnable implements Runnable {

	final BaseListFragment fragment;

	ThemeRefreshRunnable(BaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {

		fragment.reloadList();
		if (fragment.refreshLayout.isRefreshing()) {
			fragment.refreshLayout.setRefreshing(false);
			// A toast needs a live activity, so a missing or finishing host skips it.
			if (fragment.hostActivity == null || fragment.hostActivity.isFinishing())
				return;

			Toast toast = Toast.makeText(fragment.hostActivity, fragment.getString(R.string.loading_new_theme_list), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 250);
			toast.show();
		}
	}
}
