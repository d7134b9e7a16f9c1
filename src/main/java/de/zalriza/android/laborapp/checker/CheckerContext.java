/*
 * Adapts the app's global state to SoapCredentials. Each getter reads ComSettingsChecker, BoxApi
 * or the settings-test flag at call time, so a newly selected box takes effect without a new
 * instance.
 */
package de.zalriza.android.laborapp.checker;

import android.content.Context;

import de.zalriza.android.laborapp.gui.SettingsTestActivity;
import de.zalriza.android.tr064.soap.SoapCredentials;

import java.security.KeyStore;

/**
 * SOAP credentials of the currently selected box.
 */
public class CheckerContext implements SoapCredentials {

	private final Context context;

	public CheckerContext(Context context) {
		this.context = context;
	}

	@Override
	public boolean isSslDisabled() {
		// Whether SSL is off is decided by SettingsTestActivity's test option.
		return SettingsTestActivity.isNoHttpsTestEnabled(context);
	}

	@Override
	public int getPort(boolean useSsl) {
		// The HTTPS port is the one the box reported by GetSecurityPort.
		return useSsl ? ComSettingsChecker.getSecurityPort() : ComSettingsChecker.getBoxPort();
	}

	@Override
	public boolean isRemote() {
		// Connections through this context always count as local.
		return false;
	}

	@Override
	public String getHost() {
		return ComSettingsChecker.getBoxHost();
	}

	@Override
	public String getUsername() {
		return BoxApi.getConfigName();
	}

	@Override
	public String getPassword() {
		return BoxApi.getConfigPassword();
	}

	@Override
	public KeyStore getKeyStore() {
		return BoxApi.getKeyStore();
	}

	@Override
	public boolean isTrustAll() {
		return BoxApi.isTestMode();
	}

	@Override
	public boolean shouldFixDownloadUrl() {
		return false;
	}
}
