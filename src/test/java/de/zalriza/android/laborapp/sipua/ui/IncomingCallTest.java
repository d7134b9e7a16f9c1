/*
 * The BoxStandIn rings the selected box's phone line, and the test checks the phone's side: the
 * InCallActivity it starts, the views showing number and state, and the ringtone held in Receiver.
 * Every step waits on both the box's call state and Receiver.callState before looking at the
 * screen, then runs the main looper so posted UI changes are applied. Setup turns the ringer on
 * and points the ringtone setting at a sound file known to Robolectric's media player; the last
 * case clears that setting to get a silent ring.
 */
package de.zalriza.android.laborapp.sipua.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import boxstandin.Sip;
import de.zalriza.android.laborapp.BoxRig;
import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.sipua.SipUserAgent;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The box rings this phone: call screen with the caller and the ringtone; answer, decline, the caller's cancel, busy. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

	private BoxRig rig;
	private String user;

	@Before
	public void connect() throws Exception {
		rig = new BoxRig("127.0.0.1");
		rig.connect();
		// The box rings this number, so the call reaches this phone.
		user = ComSettingsChecker.getSelectedBox().getTel();
		// the ringer is on and the ringtone is a sound file
		Uri tone = Uri.fromFile(new File("stubs/data/tam/rec-0-1.wav").getAbsoluteFile());
		// Robolectric's media player plays only data sources it has media info for; this one is
		// given a 60000 ms length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rig.app, tone), new ShadowMediaPlayer.MediaInfo(60000, 0));
		((AudioManager) rig.app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// The ringtone setting holds the file's URI as text; the ring volume of 5 set above keeps
		// the ringer on.
		PreferenceManager.getDefaultSharedPreferences(rig.app).edit().putString("sipringtone", tone.toString()).commit();
	}

	@After
	public void stop() throws Exception {
		rig.stop();
	}

	@Test
	public void ringsIsAnsweredAndTheBoxHangsUp() throws Exception {
		Sip.Call call = rig.box.ring(user, "0711223344");
		InCallActivity screen = screen(call);
		// Index 0 is the caller's number and index 1 the state text; the Hang up button at index 2
		// stays hidden while the call rings.
		assertEquals("0711223344", ((TextView) view(screen, 0)).getText().toString());
		assertEquals(rig.app.getString(R.string.sipua_call_ringing), ((TextView) view(screen, 1)).getText().toString());
		assertEquals(View.GONE, view(screen, 2).getVisibility());
		Ringtone ringtone = Receiver.ringtone;
		// The ringtone is kept so the test can check after answering that this same ringtone has
		// stopped.
		assertTrue(ringtone.isPlaying());

		view(screen, 3).performClick(); // Answer
		await(call, "up", SipUserAgent.CALL_ACTIVE);
		// Answering stops the ringtone and switches the state text to active.
		assertFalse(ringtone.isPlaying());
		assertEquals(rig.app.getString(R.string.sipua_call_active), ((TextView) view(screen, 1)).getText().toString());

		// This time the box hangs up; the phone must go idle and close the call screen.
		call.hangup();
		await(call, "ended", SipUserAgent.CALL_IDLE);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void isDeclinedCancelledOrBusy() throws Exception {
		// declined on the call screen: 486 to the box
		Sip.Call declined = rig.box.ring(user, "069777888");
		InCallActivity screen = screen(declined);
		view(screen, 4).performClick(); // Decline
		// After a decline the box sees declined, the phone goes idle, the screen finishes and
		// Receiver.ringtone is back to null.
		await(declined, "declined", SipUserAgent.CALL_IDLE);
		assertTrue(screen.isFinishing());
		assertNull(Receiver.ringtone);

		// the caller hangs up before the answer: 487, the ringing stops, the screen closes
		Sip.Call cancelled = rig.box.ring(user, "0301111");
		screen = screen(cancelled);
		// Taken before the cancel so the test can check afterwards that this ringtone itself
		// stopped.
		Ringtone ringtone = Receiver.ringtone;
		cancelled.cancel();
		await(cancelled, "cancelled", SipUserAgent.CALL_IDLE);
		assertTrue(screen.isFinishing());
		assertFalse(ringtone.isPlaying());

		// a silent ringtone; a second call while one is up is refused as busy
		PreferenceManager.getDefaultSharedPreferences(rig.app).edit().putString("sipringtone", "").commit();
		// With an empty ringtone setting the call still rings, but Receiver.ringtone stays null.
		Sip.Call first = rig.box.ring(user, "0302222");
		await(first, "ringing", SipUserAgent.CALL_RINGING);
		assertNull(Receiver.ringtone);
		// Answered through the engine, without opening a call screen.
		Receiver.getEngine(rig.app).answerCall();
		await(first, "up", SipUserAgent.CALL_ACTIVE);
		Sip.Call busy = rig.box.ring(user, "0303333");
		// The second call is declined at the box while the phone stays CALL_ACTIVE and the first
		// call remains up.
		await(busy, "declined", SipUserAgent.CALL_ACTIVE);
		assertEquals("up", first.state);
		Receiver.getEngine(rig.app).closeAllCalls();
		await(first, "ended", SipUserAgent.CALL_IDLE);
	}

	/** Waits for the box's and the phone's view of the call, and for the call screen to show it. */
	private void await(final Sip.Call call, final String boxState, final int phoneState) throws InterruptedException {
		rig.await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return boxState.equals(call.state) && Receiver.callState == phoneState;
			}
		});
		// Runs what the state change posted to the main thread, so the screen's views and
		// finishing flag are current.
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the call to ring and opens the call screen it started. */
	private InCallActivity screen(Sip.Call call) throws InterruptedException {
		await(call, "ringing", SipUserAgent.CALL_RINGING);
		// Several activities may have been started; the last InCallActivity intent is kept, and
		// the activity is built and set up from it.
		Intent intent, started = null;
		while ((intent = shadowOf(rig.app).getNextStartedActivity()) != null)
			if (InCallActivity.class.getName().equals(intent.getComponent().getClassName()))
				started = intent;
		return Robolectric.buildActivity(InCallActivity.class, started).setup().get();
	}

	/** The screen's views: number, state, Hang up, Answer, Decline. */
	private static View view(InCallActivity screen, int index) {
		// The screen's root layout is the first child of the content view, and index counts its
		// children in the order listed above.
		return ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
	}
}
