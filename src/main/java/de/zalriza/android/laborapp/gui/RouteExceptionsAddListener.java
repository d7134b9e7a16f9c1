/*
 * OK handler of the add dialog. It passes the text of the R.id.message field to addException
 * exactly as typed, even if empty, then removes dialog 1 so it is built fresh next time.
 */
package de.zalriza.android.laborapp.gui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;

/**
 * Diese Klasse dient der Verarbeitung der Rufnummer im Dialog zum Hinzufuegen einer
 * Ausnahme-Rufnummer.
 */
class RouteExceptionsAddListener implements DialogInterface.OnClickListener {

	final SettingsRouteExceptionsActivity activity;

	RouteExceptionsAddListener(SettingsRouteExceptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.addException(((TextView)((Dialog)dialog).findViewById(R.id.message)).getText().toString());
		activity.removeDialog(1);
	}

}
