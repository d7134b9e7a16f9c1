/*
 * On cancel, removes managed dialog 2, the per-device action dialog opened by
 * FritzBoxPreferenceClickListener, so the next showDialog(2) creates it again instead of reusing
 * it.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

/**
 * Diese Klasse dient dazu den Dialog fuer die Aktionswahl bei ausgewaehlter Fritz!Box zu schliessen.
 */
class FritzBoxDialogCancelRemoveListener implements DialogInterface.OnCancelListener {

	final SettingsFritzBoxActivity activity;

	FritzBoxDialogCancelRemoveListener(SettingsFritzBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.removeDialog(2);
	}

}
