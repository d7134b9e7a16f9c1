/*
 * Button listener with an empty onClick, for dialog buttons that need a listener but no action of
 * their own.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

/**
 * Diese Klasse macht nichts.
 */
class VoIPNoOpClickListener implements DialogInterface.OnClickListener {

	final SettingsVoIPConfigActivity activity;

	VoIPNoOpClickListener(SettingsVoIPConfigActivity activity) {
		this.activity = activity;
	}

	/**
	 * {@inheritDoc}
	 * Nichts tun.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
