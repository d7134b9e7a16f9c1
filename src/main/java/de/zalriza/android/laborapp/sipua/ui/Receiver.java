package de.zalriza.android.laborapp.sipua.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import de.zalriza.android.laborapp.sipua.SipEngine;

/**
 * Process-wide SIP state: the engine, the application context and the call state.
 */
public class Receiver {

	public static Context appContext;
	/** The engine; set to null when the service shuts down, so the next use makes a new one. */
	public static SipEngine current;
	/** SipUserAgent.CALL_IDLE (0), CALL_CALLING (1) or CALL_ACTIVE (2). */
	public static volatile int callState;
	public static volatile String callNumber;

	public static synchronized SipEngine getEngine(Context context) {
		appContext = context.getApplicationContext();
		if (current == null)
			current = new SipEngine(appContext);
		return current;
	}

	/** Sets the call state and updates the call screen on the main thread. */
	public static void setState(int state) {
		callState = state;
		new Handler(Looper.getMainLooper()).post(InCallActivity::refresh);
	}

	/** Brings the call screen to the front. */
	public static void showCallScreen() {
		if (appContext != null)
			appContext.startActivity(new Intent(appContext, InCallActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}
}
