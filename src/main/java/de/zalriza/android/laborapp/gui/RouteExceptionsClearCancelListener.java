/*
 * Cancel button of the clear confirmation. It removes the dialog registered under R.id.Clear and
 * leaves the exceptions list unchanged; RouteExceptionsClearListener removes the same id after
 * clearing.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

import de.zalriza.android.laborapp.R;

/**
 * Diese Klasse dient dem Schliessen des Dialogs fuer das Loeschen ohne Bestaetigung.
 */
class RouteExceptionsClearCancelListener implements DialogInterface.OnClickListener {

	final SettingsRouteExceptionsActivity activity;

	RouteExceptionsClearCancelListener(SettingsRouteExceptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(R.id.Clear);
	}

}
