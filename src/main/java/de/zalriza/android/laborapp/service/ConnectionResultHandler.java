/*
 * Handles the StatusCallback result of a connection attempt. It first resets the SIP engine, then
 * clears clirOnce and acts on the ResultCode. MANUAL opens the VoIP configuration activity, which
 * finishes itself. ERROR posts the text with an alert icon when it is not empty. Other codes do
 * nothing more.
 */
package de.zalriza.android.laborapp.service;

import android.content.Intent;
import android.text.TextUtils;

import de.zalriza.android.laborapp.checker.ResultCode;
import de.zalriza.android.laborapp.checker.StatusCallback;
import de.zalriza.android.laborapp.gui.SettingsVoIPConfigActivity;
import de.zalriza.android.laborapp.sipua.ui.Receiver;

class ConnectionResultHandler implements StatusCallback {

	final BoxService boxService;
	private final boolean autoFallback;

	ConnectionResultHandler(BoxService boxService, boolean autoFallback) {
		this.boxService = boxService;
		this.autoFallback = autoFallback;
	}

	@Override
	public void onResult(final ResultCode res, final String error) {
		// If this was not an automatic fallback and a fallback is active, only that fallback is
		// cancelled. In every other case all calls are closed and the line is unregistered and
		// registered again.
		if (!this.autoFallback && Receiver.getEngine(this.boxService).isFallbackActive()) {
			Receiver.getEngine(this.boxService).cancelFallback();
		} else {
			Receiver.getEngine(this.boxService).closeAllCalls();
			Receiver.getEngine(this.boxService).unregister();
			Receiver.getEngine(this.boxService).register();
		}
		// Every result resets the one-time setting, so it does not carry over to the next call.
		this.boxService.clirOnce = false;
		switch (res) {
		case MANUAL:
			this.boxService.startActivity(new Intent(this.boxService, SettingsVoIPConfigActivity.class)
				.putExtra("de.zalriza.android.laborapp.extra.AUTOFINISH", true)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			break;
		case ERROR:
			if (!TextUtils.isEmpty(error)) {
				this.boxService.postError(new ComErrorMessage(error, android.R.drawable.ic_dialog_alert));
			}
			break;
		default:
			break;
		}
	}
}
