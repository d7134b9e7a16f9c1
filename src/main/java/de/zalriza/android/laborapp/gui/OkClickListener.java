package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

// Stub for capturing button click
class OkClickListener implements DialogInterface.OnClickListener {
	/**
	 * Gives the button a listener; clicking it only dismisses the dialog.
	 */
	@Override
	public void onClick( DialogInterface dialog, int whichButton ) {
		/* Nothing to do here: The dialog has
		 * automatically been ended. */
	}
}
