/*
 * Keeps an in-memory copy of the exception numbers, loaded once in the constructor from a JSON
 * array string, and writes the whole list back after each change. store and setMobileRouteEnabled
 * both commit synchronously and then call the single update listener, if one is set.
 */
package de.zalriza.android.laborapp.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Numbers that take the other route than the default one, and the "always mobile route" flag
 * that makes the mobile network the default. Kept in the default shared preferences; every
 * change is stored at once and reported to the update listener.
 */
public class RouteExceptionList {

	private static final String KEY_NUMBERS = "route_exceptions";
	private static final String KEY_MOBILE = "route_mobile";

	private final Context context;
	private final ArrayList<String> numbers = new ArrayList<String>();
	private Task updateListener = null;

	public RouteExceptionList(Context context) {
		// Only the application context is kept, so the instance does not hold on to the caller's
		// context.
		this.context = context.getApplicationContext();
		try {
			// A missing key reads as "[]", which gives an empty list.
			JSONArray stored = new JSONArray(getPreferences(this.context).getString(KEY_NUMBERS, "[]"));
			for (int i = 0; i < stored.length(); i++)
				numbers.add(stored.getString(i));
		} catch (Exception e) {
			// unreadable value - start empty
			numbers.clear();
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void clearStored(Context context) {
		// Removes both keys from storage only; instances already loaded keep their list and no
		// listener is called.
		getPreferences(context).edit().remove(KEY_NUMBERS).remove(KEY_MOBILE).commit();
	}

	/**
	 * Detaches the update listener; setUpdateListener attaches one again.
	 */
	public void release() {
		updateListener = null;
	}

	public void setUpdateListener(Task listener) {
		updateListener = listener;
	}

	/**
	 * The mobile route needs a device that can make phone calls.
	 */
	public boolean supportsMobileRoute() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public boolean isMobileRouteEnabled() {
		// Without telephony support this is false even if true was stored.
		return supportsMobileRoute() && getPreferences(context).getBoolean(KEY_MOBILE, false);
	}

	public void setMobileRouteEnabled(boolean mobileRoute) {
		getPreferences(context).edit().putBoolean(KEY_MOBILE, mobileRoute).commit();
		notifyUpdate();
	}

	public String[] toArray(String[] array) {
		return numbers.toArray(array);
	}

	public int size() {
		return numbers.size();
	}

	public boolean contains(String number) {
		return numbers.contains(number);
	}

	public int indexOf(String number) {
		return numbers.indexOf(number);
	}

	public void addEntry(String number) {
		// Duplicates are not checked, so the same number can be added twice.
		numbers.add(number);
		store();
	}

	public void removeEntry(int index) {
		// An index out of range throws before anything is stored.
		numbers.remove(index);
		store();
	}

	public void replaceEntry(int index, String number) {
		numbers.set(index, number);
		store();
	}

	public void clear() {
		numbers.clear();
		store();
	}

	private void store() {
		// The whole list is rewritten as one JSON array, e.g. ["123","456"].
		getPreferences(context).edit().putString(KEY_NUMBERS, new JSONArray(numbers).toString()).commit();
		notifyUpdate();
	}

	private void notifyUpdate() {
		if (updateListener != null)
			updateListener.execute();
	}
}
