/*
 * Static helpers for the help and about dialogs. The help title depends on the topic. An activity
 * context gets an in-place text dialog with a settings button; any other context goes through
 * DialogActivity. The about dialog accepts only an activity.
 */
package de.zalriza.android.laborapp.gui;

import android.app.Activity;
import android.content.Context;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;

import java.util.Locale;

public class DialogHelper {
	
	public static void showHelp(final Context context) {
		DialogHelper.showHelpTopic(context, HelpTopic.GENERAL);
	}
	
	
	public static void showHelpTopic(final Context context, final HelpTopic topic) {
		String title;
		if(topic == HelpTopic.GENERAL) {
			title = context.getString(R.string.menu_help);
		}
		else {
			title = DialogUtils.getContextString(context);
		}
		// Only an activity context gets the in-place dialog with its settings button; any other
		// context is routed through DialogActivity, which shows an alert icon instead.
		if(Activity.class.isAssignableFrom(context.getClass())) {
			DialogUtils.createTextDialog(context,
					title,
					ActivityThemeHelper.getHelpText(topic, context)).
					setNegativeButton(R.string.settings_label, new OpenSettingsListener(context)).
					show();
		} else {
			DialogActivity.showMessageDialog(context, title, ActivityThemeHelper.getHelpText(topic, context), android.R.drawable.ic_dialog_alert, true);
		}
	}
	
	
	public static void showAbout(final Context context) {
		if(Activity.class.isAssignableFrom(context.getClass())) {
			String ver = ActivityThemeHelper.getVersionName(context);
			// Removes the "lab" marker in any case, for example "2.1 lab" or "2.1 Lab" becomes "2.1".
			if(ver.toLowerCase(Locale.US).contains("lab")) {
				ver = ver.replaceAll("(?i)lab", "").trim();
			}
			
			// Literal backslash-n sequences in the resource become real line breaks before the
			// name and version placeholders are filled in.
			DialogUtils.createTextDialog(context,
					context.getString(R.string.menu_about),
					context.getString(R.string.about_text).replace("\\n", "\n").
					replace("${NAME}", ActivityThemeHelper.getAppName(context)).
					replace("${VERSION}", ver)).show();
		} else {
			// Callers that only hold an application or service context must not request the about
			// dialog.
			throw new IllegalArgumentException("Argument context must be an activity");
		}
	}
}
