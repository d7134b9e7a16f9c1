/*
 * Reads the "clir" boolean from the default shared preferences on every call; an unset value
 * counts as off.
 */
package de.zalriza.android.laborapp.audio;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The permanent CLIR setting (hide the own number), the "clir" checkbox of the settings.
 */
public class ClirPreference {
	public static boolean isEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("clir", false);
	}
}
