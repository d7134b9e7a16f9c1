/*
 * Places calls through the SIP engine to the BoxStandIn echo line via BoxRig and measures what
 * comes out of the speaker: the tone's frequency with AudioDevice.frequency and its level with
 * AudioDevice.rms against the rig's microphone amplitude. Each call test commits its preferences
 * first, then dials with call(), samples with listen() and ends with hangUp(), so every
 * measurement falls between an active and an idle call state. The last test drives CallAudio's
 * offer, answer and accept directly on SDP text, with no call at all.
 */
package de.zalriza.android.laborapp.sipua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.preference.PreferenceManager;

import boxstandin.Sip;
import de.zalriza.android.laborapp.AudioDevice;
import de.zalriza.android.laborapp.BoxRig;
import de.zalriza.android.laborapp.sipua.ui.Receiver;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Call audio against the box stand-in's echo line: a 1 kHz tone into the microphone comes back out of
 * the speaker, with the Extended settings (mic volume, mic 44) and the test setting "audio loopback";
 * HD telephony with G.722. Then the offer and answer rules.
 */
@RunWith(RobolectricTestRunner.class)
public class CallAudioTest {

	/**
	 * Settings are committed before each call is placed; Robolectric starts every test with empty
	 * preferences, so a key a test does not set keeps its default.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private BoxRig rig;

	@Before
	public void connect() throws Exception {
		rig = new BoxRig("127.0.0.1");
		rig.connect();
		// The rig's microphone plays a sine of peak 4000, so a full-level echo has an RMS near
		// 4000 / √2 ≈ 2828, the value the level checks start from.
		rig.audio.amplitude = 4000;
	}

	@After
	public void stop() throws Exception {
		rig.stop();
	}

	@Test
	public void toneGoesToTheBoxAndComesBack() throws Exception {
		prefs.edit().putBoolean("hdphone", false).commit();
		Sip.Call call = call("0301234");
		assertEquals("8 0", call.offer);
		assertEquals("8", call.payload);
		short[] tone = listen();
		// Without HD the speaker runs at 8000 Hz; the tone must land within 30 Hz of 1 kHz and its
		// level within 300 of about 2828.
		assertEquals(8000, rig.audio.getPlayedRate());
		assertEquals(1000, AudioDevice.frequency(tone, 8000), 30);
		double level = AudioDevice.rms(tone);
		assertEquals(4000 / Math.sqrt(2), level, 300);
		hangUp(call);

		// twice the mic volume, recorded at 44.1 kHz
		prefs.edit().putInt("mic_vol", 200).putBoolean("mic_44", true).commit();
		call = call("0301235");
		tone = listen();
		// Index 1 is the second call's recorder, the first call's being index 0; its rate follows
		// mic_44 while the tone is still measured at the 8000 Hz call rate.
		assertEquals(44100, rig.audio.records.get(1).getSampleRate());
		assertEquals(1000, AudioDevice.frequency(tone, 8000), 30);
		// Mic volume 200 doubles the first call's level to about 5657, so the tolerance doubles to
		// 600 as well.
		assertEquals(2 * level, AudioDevice.rms(tone), 600);
		hangUp(call);
		// After hang-up every recorder must be both stopped and uninitialized; the two states are
		// added and compared as one sum.
		for (AudioRecord record : rig.audio.records)
			assertEquals(AudioRecord.RECORDSTATE_STOPPED + AudioRecord.STATE_UNINITIALIZED,
				record.getRecordingState() + record.getState());
		for (AudioTrack track : rig.audio.tracks)
			assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
	}

	@Test
	public void hdCallRunsG722At16kHz() throws Exception {
		Sip.Call call = call("0301236");
		// With hdphone unset the offer leads with 9 and 9 is taken, so recording and playback both
		// run at 16 kHz; the level tolerance here is 500.
		assertEquals("9 8 0", call.offer);
		assertEquals("9", call.payload);
		short[] tone = listen();
		assertEquals(16000, rig.audio.records.get(0).getSampleRate());
		assertEquals(16000, rig.audio.getPlayedRate());
		assertEquals(1000, AudioDevice.frequency(tone, 16000), 30);
		assertEquals(4000 / Math.sqrt(2), AudioDevice.rms(tone), 500);
		hangUp(call);
	}

	@Test
	public void loopbackPlaysTheMicrophoneWithoutTheBox() throws Exception {
		prefs.edit().putBoolean("test_loopback", true).commit();
		Sip.Call call = call("0301237");
		Thread.sleep(1000); // the loopback's start delay
		short[] tone = listen();
		assertEquals(1000, AudioDevice.frequency(tone, 16000), 30);
		// Zero RTP packets at the box shows the tone came through the local loopback and not over
		// the network.
		assertEquals(0, call.rtpPackets);
		hangUp(call);
	}

	@Test
	public void offerAndAnswerTakeTheFirstCommonCodec() throws Exception {
		CallAudio audio = new CallAudio(rig.app);
		String offer = audio.offer("192.0.2.1");
		// With HD on the offer lists 9 first; turning hdphone off drops it and leaves 8 then 0.
		assertEquals("[9, 8, 0]", SessionDescription.parse(offer).payloads.toString());
		prefs.edit().putBoolean("hdphone", false).commit();
		assertEquals("[8, 0]", SessionDescription.parse(audio.offer("192.0.2.1")).payloads.toString());

		// the caller's order wins; the media line's address over the session's
		SessionDescription answer = SessionDescription.parse(audio.answer(
			"v=0\r\nc=IN IP4 192.0.2.7\r\nm=audio 4000 RTP/AVP 18 0 8\r\nc=IN IP4 192.0.2.8\r\n", "192.0.2.1"));
		// Walking the caller's 18 0 8 in order, 18 is not among this side's payloads and 0 comes
		// before 8, so the answer holds only 0 and the rate becomes 8000.
		assertEquals("[0]", answer.payloads.toString());
		assertEquals(8000, audio.getRate());
		// With HD off neither 9 nor 18 is among this side's payloads, so there is no common codec
		// and answer returns null.
		assertNull(audio.answer("v=0\r\nc=IN IP4 192.0.2.7\r\nm=audio 4000 RTP/AVP 9 18\r\n", "192.0.2.1"));
		// accept needs an audio media line: a video-only description is refused, an audio line
		// with 8 is taken.
		assertEquals(false, audio.accept("v=0\r\nm=video 5000 RTP/AVP 8\r\n"));
		assertEquals(true, audio.accept("v=0\r\nc=IN IP4 192.0.2.7\r\nm=audio 4000 RTP/AVP 8\r\n"));
		audio.stop();
	}

	/** Calls the number through the engine and waits until the box answered. */
	private Sip.Call call(String number) throws InterruptedException {
		// false keeps the caller ID shown; the method then polls until the phone reports
		// CALL_ACTIVE and returns the box's first call.
		Receiver.getEngine(rig.app).call(number, false);
		rig.await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return Receiver.callState == SipUserAgent.CALL_ACTIVE;
			}
		});
		return rig.box.getCalls().get(0);
	}

	/** The speaker's last second, after a second to settle. */
	private short[] listen() throws InterruptedException {
		// The first takePlayed throws away what played during the settling second, so the returned
		// samples cover only the following second.
		Thread.sleep(1000);
		rig.audio.takePlayed();
		Thread.sleep(1000);
		return rig.audio.takePlayed();
	}

	private void hangUp(final Sip.Call call) throws InterruptedException {
		// Ends every call from the phone side and waits until the box marks this call ended and
		// the phone is idle, so the next call starts from a clean state.
		Receiver.getEngine(rig.app).closeAllCalls();
		rig.await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return "ended".equals(call.state) && Receiver.callState == SipUserAgent.CALL_IDLE;
			}
		});
	}
}
