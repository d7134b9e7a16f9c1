/*
 * Round-trips samples through G711, G722 and CallAudio.convert and checks the results with
 * AudioDevice's frequency and RMS measures; tone builds the 1 kHz sine input at any sample rate
 * and amplitude.
 */
package de.zalriza.android.laborapp.sipua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.zalriza.android.laborapp.AudioDevice;

import java.util.Arrays;

import org.junit.Test;

/** The codecs and the microphone's level and rate change. */
public class CodecTest {

	private static short[] tone(int rate, int samples, double amplitude) {
		short[] tone = new short[samples];
		for (int i = 0; i < samples; i++)
			tone[i] = (short) Math.round(amplitude * Math.sin(2 * Math.PI * 1000 * i / rate));
		return tone;
	}

	@Test
	public void g711RoundTripKeepsEachSampleWithinItsStep() {
		for (int sample = -32768; sample <= 32767; sample += 7) {
			int alaw = G711.alawToLinear(G711.linearToAlaw((short) sample));
			int ulaw = G711.ulawToLinear(G711.linearToUlaw((short) sample));
			// The allowed error grows with the magnitude: for sample 32000 it is 32000 / 16 + 16 =
			// 2016, while near zero it is only 16.
			int step = Math.abs(sample) / 16 + 16;
			assertTrue(sample + " A-law " + alaw, Math.abs(alaw - sample) <= step);
			assertTrue(sample + " mu-law " + ulaw, Math.abs(ulaw - sample) <= step);
		}
	}

	@Test
	public void g722RoundTripKeepsFrequencyAndLevel() {
		short[] tone = tone(16000, 16000, 8000), decoded = new short[16000];
		byte[] coded = new byte[8000];
		// 16000 samples encode to 8000 bytes, two samples per byte, and decode back to 16000
		// samples.
		assertEquals(8000, new G722().encode(tone, tone.length, coded, 0));
		assertEquals(16000, new G722().decode(coded, 0, coded.length, decoded));
		// The first 4000 samples, a quarter second at 16 kHz, are left out so only the settled
		// output is measured.
		short[] settled = Arrays.copyOfRange(decoded, 4000, 16000);
		assertEquals(1000, AudioDevice.frequency(settled, 16000), 10);
		assertEquals(8000 / Math.sqrt(2), AudioDevice.rms(settled), 300);
	}

	@Test
	public void microphoneIsScaledAndBroughtFrom44kHz() {
		short[] frame = new short[160];
		// 882 samples at 44.1 kHz span 20 ms, which convert fits into the 160-sample frame at 8
		// kHz; gain 2 lifts amplitude 3000 to 6000, an RMS of about 4243.
		CallAudio.convert(tone(44100, 882, 3000), frame, 2f);
		assertEquals(1000, AudioDevice.frequency(frame, 8000), 60);
		assertEquals(6000 / Math.sqrt(2), AudioDevice.rms(frame), 300);
		CallAudio.convert(tone(8000, 160, 30000), frame, 2f);
		// Sample 2 of a 1 kHz sine at 8 kHz is the peak, and 30000 × 2 = 60000 must be clipped to
		// 32767.
		assertEquals(32767, frame[2]);
	}
}
