/*
 * Click on the add entry. It either warns with a dialog that the client limit has been reached or
 * asks the activity to create a new client.
 */
package de.zalriza.android.laborapp.gui;

import android.preference.Preference;

import de.zalriza.android.laborapp.R;

/**
 * Diese Klasse dient dazu, dass nach dem Klick auf den Hinzufuegen-Eintrag ein neues Element
 * angelegt werden kann. Bei zehn oder mehr Clients wird stattdessen ein Hinweis angezeigt.
 */
class VoIPAddClickListener implements Preference.OnPreferenceClickListener {

	final SettingsVoIPConfigActivity activity;

	VoIPAddClickListener(SettingsVoIPConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// With ten or more clients loaded, for example a size of 10, the warning appears. With a
		// null list or 0 to 9 clients, createNewClient runs.
		if (activity.voipClients != null && activity.voipClients.size() >= 10) {
			DialogUtils.createOkIconDialog(activity, activity.getString(R.string.voipclient_max_count), android.R.drawable.ic_dialog_alert).show();
		} else {
			activity.createNewClient();
		}
		return true;
	}

}
