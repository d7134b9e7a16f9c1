/*
 * Keeps the SIP ringtone choice in the default shared preferences under its own key, and Receiver
 * reads it back when a call rings. onSaveRingtone stores the picked URI as text and stores the
 * picker's silent choice (null) as an empty string. getRingtone turns that back into null and
 * falls back to the system default ringtone when nothing was saved.
 */
package de.zalriza.android.laborapp.sipua.ui;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Ringtone choice for SIP calls. The settings screen makes it non-persistent, so it keeps its
 * choice itself under "sipringtone" (empty = silent, unset = the default ringtone).
 */
public class SipRingtonePreference extends RingtonePreference {

	private static final String KEY = "sipringtone";

	public SipRingtonePreference(Context context) {
		super(context);
	}

	@Override
	protected void onSaveRingtone(Uri ringtoneUri) {
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
			.putString(KEY, ringtoneUri != null ? ringtoneUri.toString() : "").commit();
	}

	@Override
	protected Uri onRestoreRingtone() {
		return getRingtone(getContext());
	}

	/** The ringtone for SIP calls, null for silent. */
	public static Uri getRingtone(Context context) {
		String uri = PreferenceManager.getDefaultSharedPreferences(context)
			.getString(KEY, Settings.System.DEFAULT_RINGTONE_URI.toString());
		return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
	}
}
