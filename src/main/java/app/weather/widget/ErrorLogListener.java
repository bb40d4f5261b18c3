/*
 * Volley error listener that only writes a debug log line on a failed request; neither the error
 * nor the stored activity is used.
 */
package app.weather.widget;

import app.theme.light.of.jellyfish.weather.WeatherActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ErrorLogListener implements Response.ErrorListener {

	final WeatherActivity activity;
	
	public ErrorLogListener(WeatherActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		LogUtil.d("xlb", "onErrorResponse:");
	}

}
