package app.weather.widget;

import app.theme.light.of.jellyfish.weather.WeatherUpdateService;

/**
 * Runs WeatherUpdateService.Worker.process for the given worker on whichever thread executes it.
 */
public class ServiceTaskRunnable implements Runnable {

	final WeatherUpdateService.Worker worker;
	
	public ServiceTaskRunnable(WeatherUpdateService.Worker worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		WeatherUpdateService.Worker.process(worker);
	}

}
