package de.zalriza.android.laborapp.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

/**
 * Receives the alarm set by setAlarm2 and forwards it to BoxService as the SIP_EXPIRED command.
 */
public class SipExpiredAlarm extends BroadcastReceiver {

	public static void setAlarm2(Context context, int sec) {

		Log.d("SipExpiredAlarm", "setAlarm(" + sec + ")");

		// The same request code and intent always yield the same PendingIntent, so cancel removes
		// any earlier alarm and at most one stays pending.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent(context, SipExpiredAlarm.class), 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		try {
			am.cancel(sender);
		} catch (Exception ex) {
			// ignore
		}

		// sec <= 0 only cancels. Example: sec = 30 wakes the device 30000 ms later on the
		// elapsed-time clock.
		if (sec > 0) {
			long firstTime = SystemClock.elapsedRealtime() + (sec * 1000);
			// Schedule the alarm!
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, sender);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("SipExpiredAlarm", "onReceive()");
		context.startService(new Intent(context, BoxService.class)
				.putExtra("de.zalriza.android.laborapp.service.COMMAND", ServiceCommand.SIP_EXPIRED.ordinal()));
	}
}
