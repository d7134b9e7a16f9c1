package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

class DialogCancelListener implements android.content.DialogInterface.OnCancelListener
{
	final SettingsVoIPConfigActivity	activity;
	DialogCancelListener(SettingsVoIPConfigActivity settingsVoIPConfigActivity)
	{
		activity = settingsVoIPConfigActivity;
	}
	public void onCancel(DialogInterface dialog)
	{
		// Does nothing once the activity is cancelled.
		if(!activity.cancelled)
		{
			// Only the activity's current dialog drops the collector and may finish the activity;
			// any other dialog is just dismissed.
			if(dialog == activity.dialog)
			{
				activity.dialog = null;
				dialog.dismiss();
				activity.clientInfoCollector = null;
				if(activity.finishOnCancel)
					activity.finish();
			} else
			{
				dialog.dismiss();
			}
		}
	}
}
