/*
 * Hands a communication error message to the settings activity reached through the owning
 * listener; as a Runnable it can be queued and run later on another thread.
 */
package de.zalriza.android.laborapp.gui;

import de.zalriza.android.laborapp.service.ComErrorMessage;

/**
 * Diese Klasse dient dazu, einen Kommunikationsfehler in der Activity anzuzeigen.
 */
class FritzBoxComErrorRunnable implements Runnable {

	final SettingsFritzBoxListener owner;
	private final ComErrorMessage message;

	FritzBoxComErrorRunnable(SettingsFritzBoxListener owner, ComErrorMessage message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public void run() {
		owner.activity.handleError(message);
	}

}
