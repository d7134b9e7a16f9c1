/*
 * On cancel of the dialog it is attached to, leaves the decision to close the settings activity to
 * finishIfAutoFinish; the dialog itself is not touched here.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

/**
 * Diese Klasse ruft beim Abbruch des Dialogs {@code finishIfAutoFinish()} der Activity auf.
 */
class FritzBoxDialogCancelListener implements DialogInterface.OnCancelListener {

	final SettingsFritzBoxActivity activity;

	FritzBoxDialogCancelListener(SettingsFritzBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finishIfAutoFinish();
	}

}
