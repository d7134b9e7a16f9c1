package de.zalriza.android.laborapp.checker;

import android.content.Context;

import de.zalriza.android.laborapp.audio.ActivityThemeHelper;
import de.zalriza.android.tr064.error.SslException;

public enum CheckResult {
	/**
	 * Connection and box are usable.
	 */
	OK,
	/**
	 * WLAN is switched off.
	 */
	WLAN_OFF,
	/**
	 * No network connection detected.
	 */
	WLAN_DISCONNECT,
	/**
	 * No box found.
	 */
	FRITZBOX_MISSING,
	/**
	 * Firmware is too old or lacks mandatory capabilities.
	 */
	FRITZBOX_VERSION,
	/**
	 * Invalid password or user name.
	 */
	FRITZBOX_PASSWORD,
	/**
	 * Missing TR-064 support.
	 */
	FRITZBOX_NOTR064,
	/**
	 * SSL error.
	 */
	SSL_ERROR,
	CERTIFICATE_ERROR;

	/**
	 * Enum constants are singletons, so this cause is shared by every holder of the constant and
	 * stays until setCause is called again.
	 */
	private Exception mCause;
	
	CheckResult() {
		this.mCause = null;
	}
	
	/**
	 * OK and the missing-connection and missing-box states are not failures. Every other result
	 * is.
	 */
	public boolean isFailure() {
		boolean result = false;
		
		switch (this) {
		case OK:
		case WLAN_OFF:
		case WLAN_DISCONNECT:
		case FRITZBOX_MISSING:
			break;

		default:
			result = true;
			break;
		}
		
		return result;
	}

	/**
	 * The box is known but its check failed, so the status shows it as away.
	 */
	public boolean isPending() {
		return isFailure();
	}

	/**
	 * Only a usable box can have SIP registration.
	 */
	public boolean isSipEnabled() {
		return this == OK;
	}

	public Exception getCause() {
		return mCause;
	}

	public void setCause(Exception cause) {
		this.mCause = cause;
	}

	public String getDescription(Context context) {
		// Only a cause of exactly SslException gets the SSL-specific text. Subclasses fall back to
		// the generic description.
		if ((this == SSL_ERROR || this == CERTIFICATE_ERROR) && mCause != null && mCause.getClass().equals(SslException.class)) {
			return SslException.describeError(context, mCause);
		}
		else {
			return ActivityThemeHelper.describe(this, context);
		}
	}
	
}
