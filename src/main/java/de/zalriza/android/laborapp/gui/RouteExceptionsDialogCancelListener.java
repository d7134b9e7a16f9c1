/*
 * One cancel handler type shared by the activity's dialogs. It removes the dialog id it was built
 * for, and for the edit dialog it also drops editItem so a later dialog starts without a
 * selection.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

/**
 * Diese Klasse dient der Verarbeitung des Abbruchs aller mit dieser Activity assoziierten Dialoge.
 */
class RouteExceptionsDialogCancelListener implements DialogInterface.OnCancelListener {

	final SettingsRouteExceptionsActivity activity;

	/**
	 * The managed dialog id passed to removeDialog. With 2 the editItem reset runs; any other id
	 * is only removed.
	 */
	private int dialogId;

	/**
	 * Konstruktor.
	 * 
	 * @param activity
	 *            die aktuelle Activity.
	 * @param id
	 *            die Identifikation des Dialogs, der abgebrochen wuerde.
	 */
	public RouteExceptionsDialogCancelListener(SettingsRouteExceptionsActivity activity, int id) {
		this.activity = activity;
		dialogId = id;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Editierdialog: bearbeiteten Eintrag verwerfen
		if (dialogId == 2) {
			activity.editItem = null;
		}
		activity.removeDialog(dialogId);
	}

}
