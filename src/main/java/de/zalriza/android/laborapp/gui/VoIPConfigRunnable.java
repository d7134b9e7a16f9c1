/*
 * Runs updateVoipState on the activity reached through its owner; VoIPConfigUpdateCallback queues
 * it with runOnUiThread.
 */
package de.zalriza.android.laborapp.gui;

/**
 * Diese Klasse gibt die Aktualisierung an die Activity weiter.
 */
class VoIPConfigRunnable implements Runnable {

	final VoIPConfigUpdateCallback owner;

	VoIPConfigRunnable(VoIPConfigUpdateCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.updateVoipState();
	}

}
