/*
 * Preference click that opens managed dialog 1, the manual address dialog whose OK button
 * FritzBoxManualAddressListener handles. Returning true marks the click as handled.
 */
package de.zalriza.android.laborapp.gui;

import android.preference.Preference;

/**
 * Diese Klasse dient dazu, den Dialog zum Hinzufuegen manuell erfasster Geraete aufzurufen.
 */
class FritzBoxShowDialogClickListener implements Preference.OnPreferenceClickListener {

	final SettingsFritzBoxActivity activity;

	FritzBoxShowDialogClickListener(SettingsFritzBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.showDialog(1);
		return true;
	}

}
