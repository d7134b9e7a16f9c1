/*
 * Shuts the BoxService down, returning at once if there is no session. Otherwise it checks the
 * fallback, clears the error and stops the SIP engine, then waits two seconds before
 * unregistering. Finally it stops the service and clears the session, so a later run returns
 * early.
 */
package de.zalriza.android.laborapp.service;

import de.zalriza.android.laborapp.sipua.ui.Receiver;

class ServiceShutdownRunnable implements Runnable {

	final BoxService boxService;

	ServiceShutdownRunnable(BoxService boxService) {
		this.boxService = boxService;
	}

	@Override
	public void run() {

		if (this.boxService.session == null)
			return;

		this.boxService.checkFallback();

		this.boxService.currentError = null;
		Receiver.setState(0);
		Receiver.getEngine(this.boxService).stop();

		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}

		Receiver.getEngine(this.boxService).unregister();
		Receiver.current = null;

		// Shutdown the service
		this.boxService.stopSelf();

		this.boxService.session = null;
	}
}
