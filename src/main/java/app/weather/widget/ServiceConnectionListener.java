/*
 * Keeps the activity's remoteService field in step with the binding. It holds the interface from
 * the binder on connect and is cleared to null on disconnect, with logs only in debug mode.
 */
package app.weather.widget;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.theme.light.of.jellyfish.weather.WeatherActivity;

public class ServiceConnectionListener implements ServiceConnection {

	final WeatherActivity activity;
	
	public ServiceConnectionListener(WeatherActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		
		if(WeatherActivity.isDebug())
			LogUtil.d("WeatherActivity", "onServiceDisconnected name  == " + name);
		
		// A null field is what the activity's handler checks, so after a disconnect the next
		// code-2 or code-4 message binds again.
		activity.remoteService = null;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		if(WeatherActivity.isDebug())
			LogUtil.d("WeatherActivity", "onServiceConnected name  == " + name );
		activity.remoteService = IRemoteService.Stub.asInterface(service);
	}
}
