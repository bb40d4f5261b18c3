/*
 * Stop-task callback that, when invoked, asks WeatherUpdateService to refresh the service instance
 * given at construction.
 */
package app.weather.widget;

import app.theme.light.of.jellyfish.weather.WeatherUpdateService;

public class ServiceStopCallback implements StopTask.Callback {

	final WeatherUpdateService service;
	
	public ServiceStopCallback(WeatherUpdateService service) {
		this.service = service;
	}
	
	@Override
	public void onCallback() {
		
		WeatherUpdateService.refresh(service);
		
	}

}
