/*
 * Dialog button that starts adding a client through createNewClient. Unlike VoIPAddClickListener,
 * it makes no client count check of its own before doing so.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

/**
 * Diese Klasse dient dazu, dass nach dem Bestaetigen des Hinweisdialogs das Hinzufuegen
 * eines Clients gestartet wird.
 */
class VoIPAddConfirmListener implements DialogInterface.OnClickListener {

	final SettingsVoIPConfigActivity activity;

	VoIPAddConfirmListener(SettingsVoIPConfigActivity activity) {
		this.activity = activity;
	}

	/**
	 * Startet das Hinzufuegen eines Clients.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.createNewClient();
	}

}
