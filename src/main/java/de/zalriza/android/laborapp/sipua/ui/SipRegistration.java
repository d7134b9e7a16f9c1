/*
 * Stores one boolean in the default shared preferences. It reads false until setEnabled has been
 * called, and setEnabled writes synchronously with commit, so the value is stored when it returns.
 */
package de.zalriza.android.laborapp.sipua.ui;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the service should run and keep the SIP line registered (on at app start, off on Exit).
 */
public class SipRegistration {

	private static final String KEY = "sipregistration";

	public static void setEnabled(Context context, boolean enabled) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, enabled).commit();
	}

	public static boolean isEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, false);
	}
}
