package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

/**
 * Wrapper fuer den Abbruch-Listener eines Anrufliste-Dialogs
 */
class CallLogCancelListener implements DialogInterface.OnCancelListener {
	
	final CallLogActivity activity;
	
	CallLogCancelListener(CallLogActivity activity) {
		this.activity = activity;
	}
	
	public void onCancel(DialogInterface dialog) {
		// Only cancelling the wait dialog drops the load task and resets maxEntries to 0, so the
		// next load fetches the whole list.
		if (dialog == this.activity.waitDialog) {
			this.activity.waitDialog = null;
			dialog.dismiss();
			this.activity.loadTask = null;
			this.activity.maxEntries  = 0;
			// The activity closes only when finishOnCancel is set.
			if (this.activity.finishOnCancel) {
				this.activity.finish();
			}
		} else {
			dialog.dismiss();
		}
	}
}
