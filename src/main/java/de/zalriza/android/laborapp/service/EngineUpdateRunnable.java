/*
 * Task that asks this service's SIP engine to update; the engine is looked up at run time, not at
 * construction.
 */
package de.zalriza.android.laborapp.service;

import de.zalriza.android.laborapp.sipua.ui.Receiver;

class EngineUpdateRunnable implements Runnable {

	final BoxService boxService;

	EngineUpdateRunnable(BoxService boxService) {
		this.boxService = boxService;
	}

	@Override
	public void run() {
		Receiver.getEngine(this.boxService).update();
	}
}
