/*
 * Both the end of discovery and errors reach listeners as onException, posted on the service
 * handler. The end of a search is sent as null, matching the BoxServiceApi contract.
 */
package de.zalriza.android.laborapp.service;

import de.zalriza.android.laborapp.boxes.DiscoveryListener;

/**
 * Callback to notify the service listeners.
 */
class ServiceCallback implements DiscoveryListener {

	final BoxService boxService;

	ServiceCallback(BoxService boxService) {
		this.boxService = boxService;
	}

	@Override
	public void onFinished() {
		notifyError(null);
	}

	public void notifyError(Exception ex) {
		this.boxService.handler.post(new ExceptionNotifyRunnable(this, ex));
	}
}
