package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener
{
	final SettingsVoIPConfigActivity	activity;
	RetryClickListener(SettingsVoIPConfigActivity settingsVoIPConfigActivity)
	{
		activity = settingsVoIPConfigActivity;
	}
	public void onClick(DialogInterface dialog, int which)
	{
		// Ignored while a task is pending, so a repeated tap never starts a second collector.
		activity.startLoadingClients();
	}
}
