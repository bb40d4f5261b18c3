/*
 * Reads a config response, keeps the promoted package, button text and promo text in the activity,
 * and also saves the package. It then posts message 4 so the activity's handler decides whether to
 * show the promotion.
 */
package app.weather.widget;

import app.theme.light.of.jellyfish.weather.WeatherActivity;

import com.android.volley.Response;

import org.json.JSONObject;

public class ConfigResponseListener implements Response.Listener<JSONObject> {
	
	final WeatherActivity activity;
	
	public ConfigResponseListener(WeatherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject response) {
		handleConfig(response);
	}

	public void handleConfig(JSONObject response) {
		
		// If "pkg", "btn" or "txt" is missing, getString throws and the exception is dropped.
		// Values set before that point stay set, and message 4 is not sent.
		try {
			WeatherActivity.setPromoPackage(activity, response.getString("pkg"));
			PromoStore.savePackage(activity.getApplicationContext(), WeatherActivity.getPromoPackage(activity));
			WeatherActivity.setPromoButtonText(activity, response.getString("btn"));
			WeatherActivity.setPromoText(activity, response.getString("txt"));
			WeatherActivity.getHandler(activity).sendEmptyMessage(4);
		} catch (Exception e) {
		}
	
	}
	
}
