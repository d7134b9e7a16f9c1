/*
 * Change listener that unchecks the checkbox held here whenever the preference it watches is
 * turned on; wiring one instance to each box makes the pair mutually exclusive.
 */
package de.zalriza.android.laborapp.gui;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

/**
 * Diese Klasse schaltet die andere CheckBox aus, sobald diese eingeschaltet wird.
 */
class TestCheckBoxMutualExclusionListener implements Preference.OnPreferenceChangeListener {

	final SettingsTestActivity activity;

	private final CheckBoxPreference checkBox;

	TestCheckBoxMutualExclusionListener(SettingsTestActivity activity, CheckBoxPreference checkBox) {
		this.activity = activity;
		this.checkBox = checkBox;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Example: turning A on while B is checked unchecks B. Turning A off leaves B alone, and
		// the change is always accepted.
		if ((Boolean)newValue && this.checkBox.isChecked()) {
			this.checkBox.setChecked(false);
		}
		return true;
	}

}
