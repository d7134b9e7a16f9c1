/*
 * Dismisses the clicked dialog, then passes its fixed result code to the activity's
 * showDialogDelayed, which decides what comes next.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

class DialogDismissClickListener implements DialogInterface.OnClickListener {
	final DialogActivity activity;
	private final int resultCode;

	DialogDismissClickListener(DialogActivity activity, int resultCode) {
		this.activity = activity;
		this.resultCode = resultCode;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		activity.showDialogDelayed(resultCode);
	}
}
