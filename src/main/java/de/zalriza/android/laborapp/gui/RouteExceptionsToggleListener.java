/*
 * Forwards the new preference value to the exceptions object through setMobileRouteEnabled. The
 * value is cast to Boolean, so only a two-state preference fits, and returning true lets the
 * preference keep the new value.
 */
package de.zalriza.android.laborapp.gui;

import android.preference.Preference;

/**
 * Diese Klasse dient dazu, dass die Liste der Ausnahmen fuer die Standardroute aktiviert oder
 * deaktiviert werden kann.
 */
class RouteExceptionsToggleListener implements Preference.OnPreferenceChangeListener {

	final SettingsRouteExceptionsActivity activity;

	RouteExceptionsToggleListener(SettingsRouteExceptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		activity.exceptions.setMobileRouteEnabled(((Boolean)newValue).booleanValue());
		return true;
	}

}
