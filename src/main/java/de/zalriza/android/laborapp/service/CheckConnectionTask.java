/*
 * Runs the settings check for BoxService off the main thread and acts on the CheckResult.
 * onPreExecute records the host and UDN of the box selected before the check, so onPostExecute can
 * tell whether the check switched boxes and restart SIP registration. onPostExecute frees the
 * service's checkTask slot and replaces the old error. It then posts errors, dialogs or activities
 * for each result and stores whether a password failure happened. Last, it either starts the
 * mobile fallback or calls checkFallback.
 */
package de.zalriza.android.laborapp.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.IpAddresses;
import de.zalriza.android.laborapp.checker.CheckResult;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.laborapp.gui.DialogHelper;
import de.zalriza.android.laborapp.gui.HelpTopic;
import de.zalriza.android.laborapp.gui.SettingsFritzBoxActivity;
import de.zalriza.android.laborapp.sipua.ui.FallbackSettings;
import de.zalriza.android.tr064.error.CertificateChainException;
import de.zalriza.android.tr064.error.SoapFaultException;
import de.zalriza.android.tr064.http.CertificateFingerprint;

import java.security.cert.X509Certificate;

class CheckConnectionTask extends AsyncTask<Boolean, Void, CheckResult> {

	final BoxService boxService;

	/**
	 * These are empty rather than null so equals in onPostExecute works when no box was selected;
	 * then any host found by the check counts as a change.
	 */
	private String boxHost = "";
	private String boxUdn = "";
	private boolean forceRefresh;

	CheckConnectionTask(BoxService boxService) {
		this.boxService = boxService;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		BoxInfo selectedBox = ComSettingsChecker.getSelectedBox();
		if (selectedBox != null) {
			this.boxHost = selectedBox.getLocation().getHost();
			this.boxUdn = selectedBox.getUdn();
		}

		Log.d("BoxService", String.format("CheckConnectionTask.onPreExecute() url=\"%s\"", this.boxHost));
	}

	@Override
	protected CheckResult doInBackground(Boolean... params) {
		// With no parameter the refresh is forced. ConnectStartRunnable passes its autoConnect
		// flag here, and the same value later goes to startFallback.
		this.forceRefresh = ((params.length > 0) ? params[0].booleanValue() : true);
		return ComSettingsChecker.checkSettings(this.boxService.getBaseContext(), this.forceRefresh);
	}

	protected void onPostExecute(final CheckResult result) {

		super.onPostExecute(result);

		Log.d("BoxService", String.format("CheckConnectionTask.onPostExecute() - %s", result.toString()));

		// Listeners get onException(null) through the callback before the result is handled.
		this.boxService.serviceCallback.onFinished();
		// May start mobile fallback
		boolean mobileFallback = false;
		boolean passwordFailed = false;

		synchronized (this.boxService) {
			// A newer task may have taken the slot. Clearing only this task's own entry lets
			// ConnectStartRunnable start the next check without dropping a running one.
			if (this.boxService.checkTask == this) {
				this.boxService.checkTask = null;
			}
		}

		// autoConnect is used once: it is read here and reset, so only this check can show the
		// find-box help.
		boolean isAutoConnect = this.boxService.autoConnect;
		this.boxService.autoConnect = false;

		// Any earlier error is replaced with null before the branches below may post a new one.
		this.boxService.postError(null);

		if (result == CheckResult.OK) {
			this.boxService.updateState();
			String boxHost = ComSettingsChecker.getBoxHost();
			// Update SIP configs if changed
			if (!this.boxHost.equals(boxHost) || !this.boxUdn.equals(ComSettingsChecker.getBoxUdn())) {
				this.boxService.boxChanged = true;

				// Restart registration on update
				this.boxService.startRegistration(true);

			} else {

				// Just start registration
				this.boxService.startRegistration(false);
			}
			this.boxService.refreshWifiLock();

			this.boxService.onBoxConnected();

			try {
				// Posts a warning when isPrivateIpv4 rejects the box host. An exception from that
				// check is dropped, so it cannot undo the successful connect.
				if (!TextUtils.isEmpty(boxHost) && !IpAddresses.isPrivateIpv4(boxHost)) {
					this.boxService.postError(
						new ComErrorMessage(this.boxService.getString(R.string.fritzbox_no_local_site)));
				}
			} catch (Exception ex) {
				// ignore
			}
		} else if (result == CheckResult.FRITZBOX_PASSWORD) {

			String warning = null;
			// Get current box for password dialog.
			BoxInfo box = ComSettingsChecker.getSelectedBox();
			if (box != null) {
				Exception cause = result.getCause();
				// A SOAP fault gives the access-denied text. Otherwise passwordFailed is set, and
				// every failure after the first in a row shows the password warning.
				if (cause != null && SoapFaultException.class.isAssignableFrom(cause.getClass())) {
					warning = this.boxService.getString(R.string.password_box_accessdenied);
				} else {
					if (this.boxService.passwordFailedOnce)
						warning = this.boxService.getString(R.string.password_box_warning);
					passwordFailed = true;
				}
				// Show password dialog
				this.boxService.postError(
					new ComErrorMessage(this.boxService,
						result,
						box.getUdn(),
						warning,
						ComSettingsChecker
							.isSsoEnabled()));
			}

		} else if (result == CheckResult.FRITZBOX_MISSING && ComSettingsChecker.getCachedBoxes().isLoaded() && !ComSettingsChecker.getCachedBoxes().isEmpty()) {
			// Runs only when the cached box list is loaded and not empty. It opens the box
			// settings with AUTOFINISH set and SEARCH cleared, so the user picks from the known
			// boxes.
			this.boxService.startActivity(new Intent(this.boxService, SettingsFritzBoxActivity.class)
				.putExtra("de.zalriza.android.laborapp.extra.AUTOFINISH", true)
				.putExtra("de.zalriza.android.laborapp.extra.SEARCH", false)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (result == CheckResult.FRITZBOX_NOTR064 || result == CheckResult.SSL_ERROR) {

			// Report unsupported box or SSL error
			this.boxService.postError(new ComErrorMessage(this.boxService, result));

			if (result == CheckResult.SSL_ERROR) {
				// Unlike an unsupported box, an SSL error also asks for the mobile fallback.
				mobileFallback = true;
			}
		} else if (result == CheckResult.CERTIFICATE_ERROR) {

			// UDN of current FRITZ!Box or null
			String udn = null;
			BoxInfo box = ComSettingsChecker.getSelectedBox();
			X509Certificate[] chain = CertificateChainException.getChain(result.getCause());
			// Without both a certificate chain and a selected box, the plain certificate error is
			// posted instead of the consent request.
			if (chain != null && box != null) {
				// Ask user for consent
				Log.d("BoxService", "Certificate has been changed, ask user for consent. SHA-1: \""
					+ CertificateFingerprint.sha1(chain[0]) + "\"");

				udn = box.getUdn();

				this.boxService.postError(new ComErrorMessage(this.boxService, result, udn, chain));

				mobileFallback = false;
			} else {
				this.boxService.postError(new ComErrorMessage(this.boxService, result));
			}
		}
		// Show Fritzbox discovery dialogs for availability
		else if (isAutoConnect) {
			// Any result not handled above lands here on an auto-connect. This includes a missing
			// box whose cached list is unloaded or empty.
			DialogHelper.showHelpTopic(this.boxService, HelpTopic.FINDBOX);
		}
		// Show few error msgs
		else if (result.isFailure()) {
			this.boxService.postError(new ComErrorMessage(this.boxService, result));
		}
		else if (result == CheckResult.FRITZBOX_MISSING) {
			// A missing box reaches this branch only if this was no auto-connect and isFailure
			// returned false for it.
			mobileFallback = true;
		}

		// Written after every result. Any outcome other than a non-SOAP password failure with a
		// selected box resets the streak.
		this.boxService.passwordFailedOnce = passwordFailed;

		// State is refreshed after the password flag is stored; the OK branch already refreshed
		// once before registration.
		this.boxService.updateState();

		// When the fallback is wanted but disabled in FallbackSettings, neither startFallback nor
		// checkFallback runs.
		if (mobileFallback) {
			if (FallbackSettings.isEnabled(this.boxService.getApplicationContext())) {
				this.boxService.startFallback(this.forceRefresh);
			}
		} else {
			this.boxService.checkFallback();
		}
	}
}
