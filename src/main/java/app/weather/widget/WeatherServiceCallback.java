/*
 * Routes a check task's result to the update service. A success records the success and then
 * triggers a refresh; a failure only records the failure.
 */
package app.weather.widget;

import app.theme.light.of.jellyfish.weather.WeatherUpdateService;

public class WeatherServiceCallback implements CheckTask.Callback {

	final WeatherUpdateService service;
	
	public WeatherServiceCallback(WeatherUpdateService service) {
		this.service = service;
	}

	@Override
	public void onResult(boolean success) {
		
		if (success) {
			
			WeatherUpdateService.onCheckSucceeded(service);
			WeatherUpdateService.refresh(service);
		} else {
			
			WeatherUpdateService.onCheckFailed(service);
		}
	}

}
