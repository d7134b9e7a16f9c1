/*
 * OK button of the edit dialog. It hands the text of the R.id.message field to editException, then
 * removes dialog 2; editItem is not reset here and keeps its value until it is set again.
 */
package de.zalriza.android.laborapp.gui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;

/**
 * Diese Klasse dient der Verarbeitung des Inhalts des Editierdialogs.
 */
class RouteExceptionsEditListener implements DialogInterface.OnClickListener {

	final SettingsRouteExceptionsActivity activity;

	RouteExceptionsEditListener(SettingsRouteExceptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.editException(((TextView)((Dialog)dialog).findViewById(R.id.message)).getText().toString());
		activity.removeDialog(2);
	}

}
