/*
 * Handles cancelling of the activity's dialogs. Every dialog is dismissed, and cancelling the wait
 * dialog also clears the activity's waitDialog reference and searching flag.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

/**
 * Diese Klasse dient dazu, einen abgebrochenen Dialog zu schliessen; beim Wartedialog wird
 * zusaetzlich der Ladezustand zurueckgesetzt.
 */
class FritzBoxDialogCancelDismissListener implements DialogInterface.OnCancelListener {

	final SettingsFritzBoxActivity activity;

	FritzBoxDialogCancelDismissListener(SettingsFritzBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (dialog == activity.waitDialog) {
			activity.waitDialog = null;
			dialog.dismiss();
			activity.searching = false;
			// When the activity's blank flag is set, cancelling the wait also finishes the
			// activity.
			if (activity.blank) {
				activity.finish();
			}
		} else {
			dialog.dismiss();
		}
	}

}
