/*
 * Sends one exception to each still-referenced listener of the service reached through the
 * callback. ServiceCallback uses null as the finished signal. A failure in one listener is printed
 * and does not stop the others.
 */
package de.zalriza.android.laborapp.service;

import java.lang.ref.WeakReference;

class ExceptionNotifyRunnable implements Runnable {

	final ServiceCallback serviceCallback;
	private final Exception exception;

	ExceptionNotifyRunnable(ServiceCallback serviceCallback, Exception ex) {
		this.serviceCallback = serviceCallback;
		this.exception = ex;
	}

	@Override
	public void run() {

		for (WeakReference<ServiceListener> item : this.serviceCallback.boxService.listeners) {
			try {
				ServiceListener client = item.get();
				if (client != null) {
					client.onException(this.exception);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
