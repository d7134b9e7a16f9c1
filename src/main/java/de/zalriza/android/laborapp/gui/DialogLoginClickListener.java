/*
 * Stores the credentials typed into a login dialog for the box named by the intent's UDN extra. It
 * then saves the box list to preferences and starts BoxService with a RECONNECT command. The
 * anonymous-login extra decides whether only the password or both user and password are stored.
 * Whether or not a box was found, the dialog is dismissed and showDialogDelayed(1) runs.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.laborapp.boxes.BoxInfoList;
import de.zalriza.android.laborapp.service.BoxService;
import de.zalriza.android.laborapp.service.ServiceCommand;

class DialogLoginClickListener implements DialogInterface.OnClickListener {
	final DialogActivity activity;
	private final EditText passwordField;
	private final EditText userField;

	DialogLoginClickListener(DialogActivity activity, EditText passwordField, EditText userField) {
		this.activity = activity;
		this.passwordField = passwordField;
		this.userField = userField;
	}
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = activity.getIntent();
		BoxInfoList fetchedBoxes = null;
		// Boxes are only looked up when the cache manager has a context. Otherwise no box is found
		// and only the dialog steps below run.
		if (ComSettingsChecker.getCacheManager().hasContext()) {
			fetchedBoxes = ComSettingsChecker.getCacheManager().getBoxes();
		}
		// If the cached list has no box for the UDN extra, box stays null and nothing is stored or
		// reconnected.
		BoxInfo box = (fetchedBoxes != null) ? fetchedBoxes.findBox(intent.getStringExtra("de.zalriza.android.laborapp.gui.DialogActivity.UDN"), true) : null;
		if (box != null) {
			// Uebernimm die eingegebenen Zugangsdaten:
			if (intent.getBooleanExtra("de.zalriza.android.laborapp.gui.DialogActivity.ANONYMOUS_LOGIN", false)) {
				box.setPassword(passwordField.getText().toString());
			} else {
				box.setCredentials(userField.getText().toString(), passwordField.getText().toString());
			}
			fetchedBoxes.saveToPreferences(activity.getApplicationContext());
			
			/*
			 * Den Dienst neu verbinden lassen:
			 */
			Intent serviceIntent = new Intent(activity, BoxService.class);
			// The command is sent as the enum's ordinal, so the service must decode it with the
			// same ServiceCommand order.
			serviceIntent.putExtra("de.zalriza.android.laborapp.service.COMMAND", ServiceCommand.RECONNECT.ordinal());
			activity.startService(serviceIntent);
		}
		dialog.dismiss();
		
		activity.showDialogDelayed(1);
	}
}
