/*
 * Turns off auto-login for the box named by the intent's UDN extra, saves the box list to
 * preferences and starts BoxService with a RECONNECT command. Boxes are only looked up while the
 * cache manager has a context. Without a cached list or a matching box, only the dismissal and the
 * call to showDialogDelayed(1) happen, the same steps that end every click.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;
import android.content.Intent;

import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.laborapp.boxes.BoxInfoList;
import de.zalriza.android.laborapp.service.BoxService;
import de.zalriza.android.laborapp.service.ServiceCommand;

class DialogReconnectClickListener implements DialogInterface.OnClickListener {
	final DialogActivity activity;

	DialogReconnectClickListener(DialogActivity activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		BoxInfoList fetchedBoxes = null;
		if (ComSettingsChecker.getCacheManager().hasContext()) {
			fetchedBoxes = ComSettingsChecker.getCacheManager().getBoxes();
		}
		BoxInfo box = (fetchedBoxes != null) ? fetchedBoxes.findBox(activity.getIntent().getStringExtra("de.zalriza.android.laborapp.gui.DialogActivity.UDN"), true) : null;
		if (box != null) {
			// Automatische Anmeldung abschalten:
			box.setAutoLogin(false);
			fetchedBoxes.saveToPreferences(activity.getApplicationContext());
			
			/*
			 * Den Dienst neu verbinden lassen:
			 */
			Intent intent = new Intent(activity, BoxService.class);
			// The command is sent as its ordinal, so the service must read it back with the same
			// ServiceCommand order.
			intent.putExtra("de.zalriza.android.laborapp.service.COMMAND", ServiceCommand.RECONNECT.ordinal());
			activity.startService(intent);
		}
		dialog.dismiss();
		
		activity.showDialogDelayed(1);
	}
}
