/*
 * Sends pager drag and settle events to the event tracker; scroll offsets and page selection are
 * ignored.
 */
package app.weather.widget;

import android.support.v4.view.ViewPager;

import app.theme.light.of.jellyfish.weather.WeatherActivity;

public class PageChangeListener implements ViewPager.OnPageChangeListener{

	final WeatherActivity activity;
	
	public PageChangeListener(WeatherActivity context) {
		this.activity = context;
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
		// Only DRAGGING and SETTLING produce an event, so the idle state is never tracked. The
		// tracker is obtained with the application context.
		if(state == ViewPager.SCROLL_STATE_DRAGGING){
			EventTracker.getInstance(activity.getApplicationContext()).trackPageDragging();
		}else if(state == ViewPager.SCROLL_STATE_SETTLING){
			EventTracker.getInstance(activity.getApplicationContext()).trackPageSettling();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
	}

}
