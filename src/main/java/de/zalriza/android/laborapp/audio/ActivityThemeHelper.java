/*
 * Static helpers that build activity titles from the app_name string and read display data: the
 * version name, the launcher label and icon from the package manager, and the strings for help
 * topics and check results. Failed lookups fall back to an empty version, the class's simple name
 * or the default activity icon instead of throwing.
 */
package de.zalriza.android.laborapp.audio;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.checker.CheckResult;
import de.zalriza.android.laborapp.gui.HelpTopic;

/**
 * Window titles, app name and version, launcher labels and icons, help and check result texts.
 */
public class ActivityThemeHelper {
	/**
	 * The title bar shows the app title, followed by the screen's own label when it has another one.
	 */
	public static void applyTitle(Activity activity) {
		String app = getAppTitle(activity);
		CharSequence label = activity.getTitle();
		// With the app name "App", the label "Settings" gives "App - Settings", while a null,
		// empty or "App" label gives just "App".
		if (label == null || label.length() == 0 || app.contentEquals(label))
			activity.setTitle(app);
		else
			activity.setTitle(app + " - " + label);
	}

	/**
	 * apply only forwards to applyTitle.
	 */
	public static void apply(Activity activity) {
		applyTitle(activity);
	}

	/**
	 * The sub-title follows the app title; 0 keeps the title applyTitle(Activity) set.
	 */
	public static void applyTitle(Activity activity, int titleRes) {
		// Unlike applyTitle(Activity), this ignores the activity's own label and always puts the
		// app name first.
		if (titleRes != 0)
			activity.setTitle(getAppTitle(activity) + " - " + activity.getString(titleRes));
	}

	public static void apply(Activity activity, int titleRes) {
		applyTitle(activity, titleRes);
	}

	public static String getAppTitle(Context context) {
		// Every title and name helper here ends in this call, so all of them show the same
		// app_name text.
		return context.getString(R.string.app_name);
	}

	public static String getAppName(Context context) {
		return getAppTitle(context);
	}

	public static CharSequence getTitle(Service service) {
		return getAppTitle(service);
	}

	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A missing versionName becomes "", so callers never get null.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getHelpText(HelpTopic topic, Context context) {
		// Only FINDBOX has its own text; every other topic shows the general help.
		return context.getString(topic == HelpTopic.FINDBOX ? R.string.help_findbox : R.string.help_general);
	}

	/**
	 * Label and icon come from the activity's manifest entry; the grid and the list use the same icon.
	 */
	public static String getLabel(Class activityClass, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getActivityInfo(new ComponentName(context, activityClass), 0).loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			// An activity that is not found in the package gives its simple class name instead.
			return activityClass.getSimpleName();
		}
	}

	public static Drawable getIcon(Class activityClass, boolean large, Context context) {
		try {
			// getActivityIcon returns the activity's icon; an unknown activity falls back to the
			// default activity icon.
			return context.getPackageManager().getActivityIcon(new ComponentName(context, activityClass));
		} catch (PackageManager.NameNotFoundException e) {
			return context.getPackageManager().getDefaultActivityIcon();
		}
	}

	public static String describe(CheckResult result, Context context) {
		int res;
		// Any value not listed here maps to the certificate error text.
		switch (result) {
		case OK: res = R.string.check_ok; break;
		case WLAN_OFF: res = R.string.check_wlan_off; break;
		case WLAN_DISCONNECT: res = R.string.check_wlan_disconnect; break;
		case FRITZBOX_MISSING: res = R.string.check_box_missing; break;
		case FRITZBOX_VERSION: res = R.string.check_box_version; break;
		case FRITZBOX_PASSWORD: res = R.string.check_box_password; break;
		case FRITZBOX_NOTR064: res = R.string.check_box_notr064; break;
		case SSL_ERROR: res = R.string.check_ssl_error; break;
		default: res = R.string.check_certificate_error; break;
		}
		return context.getString(res);
	}
}
