/*
 * Connectivity receiver that turns each broadcast into a NETWORKCHANGED command for BoxService.
 */
package de.zalriza.android.laborapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by BoxService for connectivity changes; hands each change to the service as
 * NETWORKCHANGED. The state current at registration is no change.
 */
class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (isInitialStickyBroadcast())
			return;
		// Delivered to onStartCommand, which ignores the command until a session exists.
		context.startService(new Intent(context, BoxService.class)
				.putExtra("de.zalriza.android.laborapp.service.COMMAND", ServiceCommand.NETWORKCHANGED.ordinal()));
	}
}
