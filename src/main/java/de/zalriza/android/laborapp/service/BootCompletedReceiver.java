/*
 * Boot broadcast receiver that starts BoxService with no COMMAND extra, so onStartCommand treats
 * the start as STARTSTOP.
 */
package de.zalriza.android.laborapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the service after boot. The app enables this receiver on start and disables it on Exit.
 */
public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action delivered here is ignored.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
			context.startService(new Intent(context, BoxService.class));
	}
}
