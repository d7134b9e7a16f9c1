/*
 * Reads the address typed into the manual entry dialog, stores it as the activity's manualAddress
 * and starts a search. Any failure shows an error dialog instead.
 */
package de.zalriza.android.laborapp.gui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;

import java.net.URI;

/**
 * Diese Klasse dient dazu, dass die eingegebene Adresse der FRITZ!Box ausgelesen und die Suche
 * mit dieser Adresse gestartet wird.
 */
class FritzBoxManualAddressListener implements DialogInterface.OnClickListener {

	final SettingsFritzBoxActivity activity;

	FritzBoxManualAddressListener(SettingsFritzBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			String address = ((TextView)((Dialog)dialog).findViewById(R.id.message)).getText().toString();
			URI uri = new URI(address);
			activity.manualAddress = uri.getHost() != null ? uri.getHost() : address;
			activity.startSearch();
		} catch (Exception e) {
			// Reached on a URISyntaxException from text that cannot be parsed, for example text
			// containing a space, and on anything thrown by startSearch.
			DialogUtils.createOkIconDialog(activity, activity.getString(R.string.pref_address_manual_invalid), android.R.drawable.ic_dialog_alert).show();
		}
		// Runs on both paths, so the next showDialog(1) builds the dialog anew.
		activity.removeDialog(1);
	}

}
