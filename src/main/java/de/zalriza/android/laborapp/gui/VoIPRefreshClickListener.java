/*
 * Click on the reload entry. It calls createBlankClient on the activity and returns true to mark
 * the click as handled.
 */
package de.zalriza.android.laborapp.gui;

import android.preference.Preference;

/**
 * Diese Klasse dient dazu, dass beim Klick auf den Eintrag, der das Nachladen der VoIP-Clients
 * ausloest, der Prozess tatsaechlich beginnt.
 */
class VoIPRefreshClickListener implements Preference.OnPreferenceClickListener {

	final SettingsVoIPConfigActivity activity;

	VoIPRefreshClickListener(SettingsVoIPConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.createBlankClient();
		return true;
	}

}
