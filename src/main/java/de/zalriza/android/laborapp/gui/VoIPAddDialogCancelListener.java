/*
 * Cancel button of the input dialog. It removes dialog 1, clears selectedClient so no client stays
 * chosen, and reports onClientNotConfigured to the activity, without saving anything to the box.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

/**
 * Diese Klasse dient dazu, dass nach dem Abbrechen des Eingabedialogs der Client nicht angelegt
 * wird.
 */
class VoIPAddDialogCancelListener implements DialogInterface.OnClickListener {

	final SettingsVoIPConfigActivity activity;

	VoIPAddDialogCancelListener(SettingsVoIPConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(1);
		activity.selectedClient = null;
		activity.onClientNotConfigured();
	}

}
