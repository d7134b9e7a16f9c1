/*
 * Outgoing-call broadcast receiver that reroutes numbers meant for the box to BoxService as a CALL
 * command.
 */
package de.zalriza.android.laborapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.zalriza.android.laborapp.audio.RouteNormalizer;

/**
 * Takes over calls placed on the phone (enabled with the call integration setting): a number the
 * route decision sends via the box is called through the service and the mobile call is
 * dropped. Other numbers, emergency numbers among them, are left to the phone.
 */
public class NewOutgoingCallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The result data comes first because an earlier receiver of the ordered broadcast may
		// have changed the number; the extra holds the number as dialed.
		String number = getResultData();
		if (number == null)
			number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		if (number != null && RouteNormalizer.shouldCallViaBox(number)) {
			// A null result cancels the phone's own call; the raw number is passed on and
			// normalized later in BoxService.call.
			setResultData(null);
			context.startService(new Intent(context, BoxService.class)
					.putExtra("de.zalriza.android.laborapp.service.COMMAND", ServiceCommand.CALL.ordinal())
					.putExtra("de.zalriza.android.laborapp.service.NUMBER", number));
		}
	}
}
