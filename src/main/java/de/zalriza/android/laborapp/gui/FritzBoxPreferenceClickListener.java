/*
 * Click handler for a box entry in the settings list. Depending on useDialog, it either toggles
 * the entry, records its address as selectedUdn and opens the action dialog, or connects to that
 * address at once.
 */
package de.zalriza.android.laborapp.gui;

import android.preference.Preference;

/**
 * Diese Klasse dient der Behandlung des Klicks auf einen Eintrag in der Liste der gefundenen
 * und gespeicherten FRITZ!Box-Geraete und zeigt je nach Kontext einen modalen Dialog an oder
 * versucht sich direkt zu verbinden.
 */
class FritzBoxPreferenceClickListener implements Preference.OnPreferenceClickListener {

	final SettingsFritzBoxActivity activity;

	/**
	 * When false, a click toggles the entry and opens dialog 2; when true, it connects directly.
	 */
	private final boolean useDialog;

	FritzBoxPreferenceClickListener(SettingsFritzBoxActivity activity, boolean useDialog) {
		this.activity = activity;
		this.useDialog = useDialog;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (!useDialog) {
			AddressPreference enableBox = (AddressPreference) preference;
			// The checked state flips on every click of this branch, and the method returns true
			// in both branches to mark the click as handled.
			enableBox.setChecked(!enableBox.isChecked());
			activity.selectedUdn = enableBox.getAddress();
			// Dialog mit den Aktionen zum Geraet
			activity.showDialog(2);
		} else {
			activity.connectBox(((AddressPreference) preference).getAddress());
		}
		return true;
	}

}
