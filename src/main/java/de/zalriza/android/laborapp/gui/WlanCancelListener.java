package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

/**
 * Wrapper fuer den Abbruch-Listener eines WLAN-Dialogs
 */
class WlanCancelListener implements DialogInterface.OnCancelListener {
	final WlanTesterActivity activity;

	WlanCancelListener(WlanTesterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only cancelling the wait dialog drops the pending task. If no WLAN info was ever loaded,
		// there is nothing to show, so the activity closes.
		if (dialog == this.activity.waitDialog) {
			/*
			 * Der Wartedialog wurde abgebrochen:
			 * Referenzen auf Dialog und Task verwerfen.
			 */
			this.activity.waitDialog = null;
			dialog.dismiss();
			this.activity.scanTask = null;
			if (this.activity.wlanInfo == null) {
				this.activity.finish();
			}
		} else {
			dialog.dismiss();
		}
	}
}
