/*
 * Button handler that removes managed dialog 1 without reading its input;
 * FritzBoxManualAddressListener removes the same dialog after it has read the address.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

/**
 * Diese Klasse dient dazu, den Dialog fuer die Erfassung einer manuellen Adresse zu entfernen.
 */
class FritzBoxDialogDismissListener implements DialogInterface.OnClickListener {

	final SettingsFritzBoxActivity activity;

	FritzBoxDialogDismissListener(SettingsFritzBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(1);
	}

}
