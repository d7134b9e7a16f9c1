/*
 * Service callback that moves each state change to the UI thread. runOnUiThread runs a
 * VoIPConfigRunnable, which calls updateVoipState, at once when already on that thread and queued
 * otherwise.
 */
package de.zalriza.android.laborapp.gui;

import de.zalriza.android.laborapp.service.ServiceConnectionClient;

/**
 * Diese Klasse dient der Verarbeitung asynchroner Aktualisierungen
 */
class VoIPConfigUpdateCallback extends ServiceConnectionClient {

	final SettingsVoIPConfigActivity activity;

	VoIPConfigUpdateCallback(SettingsVoIPConfigActivity activity) {
		this.activity = activity;
	}

	/**
	 * {@inheritDoc}
	 * Gibt die Aktualisierung an den UI-Thread der Activity weiter.
	 */
	@Override
	public void onStateChanged() {
		activity.runOnUiThread(new VoIPConfigRunnable(this));
	}

}
