/*
 * Handles cancelling of the activity's dialogs. Cancelling the wait dialog also clears the
 * activity's waitDialog and pendingTask references and then lets handleAutoFinish decide what
 * follows; any other dialog is only dismissed.
 */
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
		// Does nothing once the activity is finishing.
		if(!activity.isFinishing())
		{
			if(dialog == activity.waitDialog)
			{
				activity.waitDialog = null;
				dialog.dismiss();
				activity.pendingTask = null;
				activity.handleAutoFinish();
			} else
			{
				dialog.dismiss();
			}
		}
	}
}
