/*
 * Confirm button of the clear dialog. It empties the whole exceptions list in one call, then
 * removes the dialog registered under R.id.Clear, with no confirmation per entry.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

import de.zalriza.android.laborapp.R;

/**
 * Diese Klasse dient dem Leeren der Ausnahmeliste nach Bestaetigung.
 */
class RouteExceptionsClearListener implements DialogInterface.OnClickListener {

	final SettingsRouteExceptionsActivity activity;

	RouteExceptionsClearListener(SettingsRouteExceptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.exceptions.clear();
		activity.removeDialog(R.id.Clear);
	}

}
