/*
 * Click on an entry in the client list. It takes the username from the entry's client info, asks
 * the activity to create a client under that name, and returns true so the click counts as
 * handled.
 */
package de.zalriza.android.laborapp.gui;

import android.preference.Preference;

/**
 * Diese Klasse dient dazu, dass nach dem Anklicken eines Eintrags in der Voip-Clientliste der
 * Client ausgewaehlt wird.
 */
class VoIPClientPreferenceClickListener implements Preference.OnPreferenceClickListener {

	final SettingsVoIPConfigActivity activity;

	VoIPClientPreferenceClickListener(SettingsVoIPConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.createClientNamed(((VoIPClientPreference)preference).getClientInfo().getUsername());
		return true;
	}

}
