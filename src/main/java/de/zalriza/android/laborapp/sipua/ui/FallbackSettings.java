/*
 * Reads no stored preference: mobile fallback counts as enabled exactly when the device reports
 * the telephony feature, so it is off on devices without it.
 */
package de.zalriza.android.laborapp.sipua.ui;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Mobile fallback: calls go over the mobile network while the box cannot be reached.
 */
public class FallbackSettings {

	/** Possible only on a device that can place mobile calls. */
	public static boolean isEnabled(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
}
