/*
 * Cancel button of the edit dialog. It clears editItem so no entry stays selected, then removes
 * dialog 2 so the next edit builds it again for the new item.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

/**
 * Diese Klasse dient dem Schliessen des Edit-Dialogs ohne Uebernahme der Daten.
 */
class RouteExceptionsCancelListener implements DialogInterface.OnClickListener {

	final SettingsRouteExceptionsActivity activity;

	RouteExceptionsCancelListener(SettingsRouteExceptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.editItem = null;
		activity.removeDialog(2);
	}

}
