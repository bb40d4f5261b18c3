package app.weather.widget;

import app.theme.light.of.jellyfish.weather.WorkerService;

/**
 * Runs WorkerService.Worker.process for the given worker on whichever thread executes it.
 */
public class ServiceTaskRunnable implements Runnable {

	final WorkerService.Worker holder;
	
	public ServiceTaskRunnable(WorkerService.Worker holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		WorkerService.Worker.process(holder);
	}

}
