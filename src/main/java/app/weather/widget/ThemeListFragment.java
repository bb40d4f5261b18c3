/*
 * Builds a ThemeAdapter over the fragment's theme data. On a theme click it clears the theme's new
 * flag, launches an intent built from its package name and the app name, and records the click
 * with the event tracker.
 */
package app.weather.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.theme.R;
import app.theme.fragment.ThemeObj;

public class ThemeListFragment extends BaseListFragment {

	private static final String TAG = ThemeListFragment.class.getSimpleName();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	protected void initAdapter() {
		// No adapter is made while themeData is null; each time one is built, currentPage goes
		// back to 0.
		if (themeData != null 
				) {
			Log.d(TAG, "initAdapter:");
			currentPage = 0;
			adapter = new ThemeAdapter(hostActivity, themeData,
					3, options);
		}
	}

	@Override
	public void onThemeClick(View v, ThemeObj.ThemeData theme) {
		// Only a flag of exactly 1 is cleared, followed by a list refresh so the change shows.
		if(theme.getNewFlag() == 1){
			theme.cancelFlag();
			adapter.notifyDataSetChanged();
		}
		String pkg = theme.packageName;
		
		Log.d(TAG, "app_name:" + hostActivity.getString(R.string.app_name));
		Intent intent = AppUtils.buildLaunchIntent(pkg, hostActivity.getString(R.string.app_name));
		
		// A failed launch, for example when no activity matches, is dropped, and the click is
		// still tracked below.
		try{
			startActivity(intent);
		}catch(Exception e) {
			
		}

		EventTracker.getInstance(getActivity()).trackThemeClick();
	}


	
}
