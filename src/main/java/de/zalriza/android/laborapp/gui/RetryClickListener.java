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
		// Ignores the click while isLoading() is true, so a repeated tap never starts a second
		// collector.
		if(!activity.isLoading())
		{
			activity.showProgress();
			activity.clientInfoCollector = new ClientInfoCollector(activity).start();
		}
	}
}
