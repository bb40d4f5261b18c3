package app.weather.widget;

import app.theme.light.of.jellyfish.weather.WeatherUpdateService;

/**
 * Runs WeatherUpdateService.Worker.process for the given worker on whichever thread executes it.
 */
public class ServiceTaskRunnable implements Runnable {

	final WeatherUpdateService.Worker holder;
	
	public ServiceTaskRunnable(WeatherUpdateService.Worker holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		WeatherUpdateService.Worker.process(holder);
	}

}
