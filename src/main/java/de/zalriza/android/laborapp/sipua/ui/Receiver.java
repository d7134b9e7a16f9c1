/*
 * Holds process-wide SIP state in static fields shared by the service and the call screen.
 * getEngine lazily creates one SipEngine bound to the application context. setState records the
 * call state, starts or stops the ringtone and asks InCallActivity to redraw. appContext is set
 * only by getEngine, so ring and showCallScreen do nothing until it has been called once.
 */
package de.zalriza.android.laborapp.sipua.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import de.zalriza.android.laborapp.sipua.SipEngine;
import de.zalriza.android.laborapp.sipua.SipUserAgent;

/**
 * Process-wide SIP state: the engine, the application context, the call state and the ringtone.
 */
public class Receiver {

	public static Context appContext;
	/** The engine; set to null when the service shuts down, so the next use makes a new one. */
	public static SipEngine current;
	/** SipUserAgent.CALL_IDLE (0), CALL_CALLING (1), CALL_ACTIVE (2) or CALL_RINGING (3). */
	public static volatile int callState;
	public static volatile String callNumber;
	/** The ringtone while a call rings. */
	static Ringtone ringtone;

	public static synchronized SipEngine getEngine(Context context) {
		// Keeps the application context rather than the caller's, so an activity passed in is not
		// held by the static field.
		appContext = context.getApplicationContext();
		if (current == null)
			current = new SipEngine(appContext);
		return current;
	}

	/** Sets the call state, rings while a call rings, and updates the call screen on the main thread. */
	public static void setState(int state) {
		callState = state;
		ring(state == SipUserAgent.CALL_RINGING);
		// refresh touches views, so it is posted to the main looper; setState itself may be called
		// from any thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				InCallActivity.refresh();
			}
		});
	}

	/** Plays the "sipringtone" choice (none when silent) or stops it. */
	private static synchronized void ring(boolean on) {
		// The null check keeps repeated RINGING states from starting a second ringtone over the
		// first. When the choice is silent, or RingtoneManager gives no ringtone, nothing plays
		// and ringtone stays null.
		if (on && ringtone == null && appContext != null) {
			Uri uri = SipRingtonePreference.getRingtone(appContext);
			ringtone = uri == null ? null : RingtoneManager.getRingtone(appContext, uri);
			if (ringtone != null) {
				ringtone.setStreamType(AudioManager.STREAM_RING);
				ringtone.play();
			}
		} else if (!on && ringtone != null) {
			ringtone.stop();
			// Cleared so that the next ringing call loads the current choice again.
			ringtone = null;
		}
	}

	/** Brings the call screen to the front. */
	public static void showCallScreen() {
		if (appContext != null)
			appContext.startActivity(new Intent(appContext, InCallActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}
}
