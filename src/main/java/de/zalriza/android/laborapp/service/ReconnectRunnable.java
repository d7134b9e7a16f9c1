/*
 * Reconnects the service with no selected box, but only when ComSettingsChecker reports a network
 * change; otherwise a run does nothing.
 */
package de.zalriza.android.laborapp.service;

import de.zalriza.android.laborapp.checker.ComSettingsChecker;

class ReconnectRunnable implements Runnable {

	final BoxService boxService;

	ReconnectRunnable(BoxService boxService) {
		this.boxService = boxService;
	}

	@Override
	public void run() {
		if (ComSettingsChecker.isNetworkChanged(this.boxService)) {
			this.boxService.reconnect(null);
		}
	}
}
