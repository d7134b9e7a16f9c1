/*
 * OK button of the client input dialog. It stores the chosen client's username and the typed text
 * as telephony credentials on the selected box, together with the client's tti, and then resets
 * the dialog state.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;
import android.widget.EditText;

import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.boxes.BoxInfo;

/**
 * Diese Klasse dient dazu, die im Dialog eingegebenen Daten fuer den gewaehlten VoIP-Client an
 * der ausgewaehlten Box zu speichern.
 */
class VoIPAddDialogClickListener implements DialogInterface.OnClickListener {

	final SettingsVoIPConfigActivity activity;

	private final EditText input;

	VoIPAddDialogClickListener(SettingsVoIPConfigActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		BoxInfo box = ComSettingsChecker.getSelectedBox();
		// With no selected box or no chosen client nothing is stored, but the dialog is still
		// removed below.
		if (box != null && activity.selectedClient != null) {
			box.setTelCredentials(activity.selectedClient.getUsername(), input.getText().toString());
			box.setTti(activity.selectedClient.getTti());
			// The cache is refreshed first and the preference list after it; both happen only when
			// something was stored.
			ComSettingsChecker.refreshCache(activity);
			activity.refreshPreferences();
		}
		activity.removeDialog(1);
		activity.selectedClient = null;
		// selectedClient has already been cleared by this point. If the activity still reports no
		// configured client, for example after a skipped save, it is told so.
		if (!activity.isClientConfigured()) {
			activity.onClientNotConfigured();
		}
	}

}
