package de.zalriza.android.laborapp.service;

class ConnectStartRunnable implements Runnable {

	final BoxService boxService;

	private final boolean autoConnect;

	ConnectStartRunnable(BoxService boxService, boolean autoConnect) {
		this.boxService = boxService;
		this.autoConnect = autoConnect;
	}

	@Override
	public void run() {
		// Locks the service, the same lock CheckConnectionTask and ConnectTimeoutTask use, so only
		// one check task is created.
		synchronized (boxService) {
			// Start connection check only once
			if (boxService.checkTask == null) {

				// Dropping the timer makes its pending ConnectTimeoutTask find a different value
				// and skip the timeout.
				if (boxService.connectTimer != null) {
					boxService.connectTimer.cancel();
					boxService.connectTimer = null;
				}

				// Create new task
				boxService.checkTask = new CheckConnectionTask(boxService);

				// Execute and start only one connect action at once
				boxService.checkTask.execute(this.autoConnect);
			}
		}
	}
}
