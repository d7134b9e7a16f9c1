package de.zalriza.android.laborapp.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

/**
 * Receives the alarms set by setExpiryAlarm and setKeepAliveAlarm and forwards them to BoxService as
 * the SIP_EXPIRED and SIP_KEEPALIVE commands.
 */
public class SipExpiredAlarm extends BroadcastReceiver {

	private static final String COMMAND = "de.zalriza.android.laborapp.service.COMMAND";

	public static void setExpiryAlarm(Context context, int sec) {
		setAlarm(context, ServiceCommand.SIP_EXPIRED, sec);
	}

	/** The keep-alive while registered; sec <= 0 cancels it. */
	public static void setKeepAliveAlarm(Context context, int sec) {
		setAlarm(context, ServiceCommand.SIP_KEEPALIVE, sec);
	}

	private static void setAlarm(Context context, ServiceCommand command, int sec) {

		Log.d("SipExpiredAlarm", "setAlarm(" + command + ", " + sec + ")");

		// The same request code and intent always yield the same PendingIntent, so cancel removes
		// any earlier alarm of that command and at most one stays pending.
		PendingIntent sender = PendingIntent.getBroadcast(context, command.ordinal(),
			new Intent(context, SipExpiredAlarm.class).putExtra(COMMAND, command.ordinal()), 0);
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
				.putExtra(COMMAND, intent.getIntExtra(COMMAND, ServiceCommand.SIP_EXPIRED.ordinal())));
	}
}
