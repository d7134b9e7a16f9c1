/*
 * Timer task for a connect timeout. Under the service lock it compares its own timer with the
 * service's connectTimer and clears that field. It calls onConnectTimeout, outside the lock, only
 * if the timer was still the current one.
 */
package de.zalriza.android.laborapp.service;

import java.util.Timer;
import java.util.TimerTask;

class ConnectTimeoutTask extends TimerTask {

	final BoxService boxService;

	private final Timer timer;
	private final boolean autoFallback;

	ConnectTimeoutTask(BoxService boxService, Timer timer, boolean autoFallback) {
		this.boxService = boxService;
		this.timer = timer;
		this.autoFallback = autoFallback;
	}

	@Override
	public void run() {

		boolean same = false;
		synchronized (boxService) {
			same = this.timer == boxService.connectTimer;
			boxService.connectTimer = null;
		}

		// Only if a currently active timer is finished
		if (same) {
			boxService.onConnectTimeout(this.autoFallback);
		}
	}
}
