/*
 * Dialog-only activity that BoxService starts to ask about the mobile fallback. onCreate shows the
 * managed dialog and onCreateDialog builds it. Its buttons call startFallback or cancelFallback,
 * and each of these acts on the engine and finishes the activity.
 */
package de.zalriza.android.laborapp.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.sipua.ui.Receiver;

/**
 * Asks whether calls shall go over the mobile network while the box can't be reached.
 */
public class MobileFallbackActivity extends Activity {

	/**
	 * Dialog id for showDialog; onCreateDialog builds the same dialog for any id.
	 */
	private static final int DIALOG_FALLBACK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDialog(DIALOG_FALLBACK);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setMessage(R.string.ask_mobile_fallback)
			.setPositiveButton(android.R.string.yes, new MobileFallbackClickListener(this, true))
			.setNegativeButton(android.R.string.no, new MobileFallbackClickListener(this, false))
			.setOnCancelListener(new MobileFallbackCancelListener(this, id))
			.create();
	}

	void startFallback() {
		Receiver.getEngine(this).startFallback();
		finish();
	}

	void cancelFallback() {
		Receiver.getEngine(this).cancelFallback();
		finish();
	}
}
