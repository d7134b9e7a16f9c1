/*
 * Keeps the activity and dialog id it was built with. On cancel, removeDialog runs first so a
 * later show builds the dialog anew, and then the activity cancels the fallback.
 */
package de.zalriza.android.laborapp.service;

import android.content.DialogInterface;

/**
 * Removes the dialog and cancels the fallback when the dialog is canceled.
 */
class MobileFallbackCancelListener implements DialogInterface.OnCancelListener {

	final MobileFallbackActivity mobileFallbackActivity;
	private final int dialogId;

	MobileFallbackCancelListener(MobileFallbackActivity mobileFallbackActivity, int id) {
		this.mobileFallbackActivity = mobileFallbackActivity;
		this.dialogId = id;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.mobileFallbackActivity.removeDialog(this.dialogId);
		this.mobileFallbackActivity.cancelFallback();
	}
}
