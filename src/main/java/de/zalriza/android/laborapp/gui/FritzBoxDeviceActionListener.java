/*
 * Carries out the action picked in the per-device dialog for one box, passing the box's UDN to the
 * activity, and then removes that dialog.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.boxes.BoxInfo;

/**
 * Diese Klasse dient dazu, auf eine Aktion hinsichtlich der ausgewaehlten {@link BoxInfo} zu
 * reagieren.
 */
class FritzBoxDeviceActionListener implements DialogInterface.OnClickListener {

	final SettingsFritzBoxActivity activity;
	/**
	 * Maps each list position in the dialog to the string resource id of its label, so the switch
	 * can choose the action by label. A position with no matching case only closes the dialog.
	 */
	private final int[] indices;
	private final BoxInfo device;

	FritzBoxDeviceActionListener(SettingsFritzBoxActivity activity, int[] indices, BoxInfo device) {
		this.activity = activity;
		this.indices = indices;
		this.device = device;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (indices[which]) {
		case R.string.pref_address_action_connect:
			activity.connectBox(device.getUdn());
			break;
		case R.string.pref_address_action_delete:
			activity.deleteBox(device.getUdn());
			break;
		case R.string.pref_address_action_delcred:
			activity.clearCredentials(device.getUdn());
			break;
		}
		// removeDialog is used rather than dismiss, so the next showDialog(2) builds the dialog
		// anew for whichever box is selected then.
		activity.removeDialog(2);
	}

}
