/*
 * Cancel button of the add dialog. It removes dialog 1 without calling addException, so the typed
 * text is dropped and the next showDialog(1) builds a new dialog.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

/**
 * Diese Klasse dient dem Beenden des Dialogs zum Hinzufuegen einer Ausnahme-Rufnummer ohne
 * Eintragung der Daten.
 */
class RouteExceptionsDismissListener implements DialogInterface.OnClickListener {

	final SettingsRouteExceptionsActivity activity;

	RouteExceptionsDismissListener(SettingsRouteExceptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(1);
	}

}
