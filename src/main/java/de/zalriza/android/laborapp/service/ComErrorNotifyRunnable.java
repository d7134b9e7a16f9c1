/*
 * Delivers one ComErrorMessage to each still-referenced service listener in list order. Collected
 * references are skipped, and an exception from one listener is printed so the rest still receive
 * the message.
 */
package de.zalriza.android.laborapp.service;

import java.lang.ref.WeakReference;

class ComErrorNotifyRunnable implements Runnable {

	final BoxService boxService;

	private final ComErrorMessage error;

	ComErrorNotifyRunnable(BoxService boxService, ComErrorMessage comErrorMessage) {
		this.boxService = boxService;
		this.error = comErrorMessage;
	}

	@Override
	public void run() {

		for (WeakReference<ServiceListener> item : this.boxService.listeners) {
			try {
				ServiceListener client = item.get();

				if (client != null) {
					client.onError(this.error);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
