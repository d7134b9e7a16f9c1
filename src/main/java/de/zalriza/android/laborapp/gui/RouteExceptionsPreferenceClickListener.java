/*
 * Preference click that opens dialog 1, the add dialog served by RouteExceptionsAddListener and
 * RouteExceptionsDismissListener, and returns true so the click counts as handled.
 */
package de.zalriza.android.laborapp.gui;

import android.preference.Preference;

/**
 * Diese Klasse dient dazu, beim Klick den Dialog zum Hinzufuegen einer Ausnahme anzuzeigen.
 */
class RouteExceptionsPreferenceClickListener implements Preference.OnPreferenceClickListener {

	final SettingsRouteExceptionsActivity activity;

	RouteExceptionsPreferenceClickListener(SettingsRouteExceptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.showDialog(1);
		return true;
	}

}
