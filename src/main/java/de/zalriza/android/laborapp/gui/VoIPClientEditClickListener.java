/*
 * Click on a client entry. It stores that entry's client info as selectedClient, then opens dialog
 * 1, whose OK and cancel listeners read and clear selectedClient.
 */
package de.zalriza.android.laborapp.gui;

import android.preference.Preference;

/**
 * Diese Klasse dient dazu, dass nach dem Klick auf den Eintrag in der VoIP-Clientliste der
 * Eingabedialog angezeigt wird.
 */
class VoIPClientEditClickListener implements Preference.OnPreferenceClickListener {

	final SettingsVoIPConfigActivity activity;

	VoIPClientEditClickListener(SettingsVoIPConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.selectedClient = ((VoIPClientPreference)preference).getClientInfo();
		activity.showDialog(1);
		return true;
	}

}
