/*
 * Media for one call, used in three steps. offer, or answer and accept, settle the codec and the
 * box's address from a session description; start opens the speaker and microphone; stop releases
 * them. On the microphone thread, run() reads, converts, encodes and sends frames. UdpReceiver
 * calls onReceive for each packet, which decodes it and writes it to the same AudioTrack. payload
 * sets codec, rate and frame size in both directions, so use() has to set it before start.
 */
package de.zalriza.android.laborapp.sipua;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import de.zalriza.android.laborapp.audio.AudioEffects;
import de.zalriza.android.laborapp.audio.AudioLoopback;
import de.zalriza.android.laborapp.gui.SettingsActivity;
import de.zalriza.android.laborapp.gui.SettingsExtendedActivity;
import de.zalriza.android.laborapp.gui.SettingsTestActivity;

import org.quaroro.socket.HostAddress;
import org.quaroro.socket.UdpPacket;
import org.quaroro.socket.UdpReceiver;
import org.quaroro.socket.UdpReceiverListener;
import org.quaroro.socket.UdpSocket;

import java.io.IOException;
import java.util.Random;

/**
 * The audio of one call: RTP (RFC 3550) in 20 ms frames on a local UDP port with G.711 A-law or
 * mu-law, or G.722 with HD telephony. The microphone is brought to the codec's rate (from 44.1 kHz
 * with "mic 44"), scaled by the mic volume (100 leaves it as recorded) and sent to the box; what
 * the box sends is played on the voice-call stream. With the test setting "audio loopback" the
 * microphone goes through an AudioLoopback to the speaker instead.
 */
public class CallAudio implements Runnable, UdpReceiverListener {

	/** RTP payload types (RFC 3551). */
	static final int PCMU = 0, PCMA = 8, G722 = 9;

	private final Context context;
	private final UdpReceiver receiver;
	private final boolean loopback;
	/**
	 * -1 until use() picks a codec; until then getRate gives 8 kHz.
	 */
	private int payload = -1;
	private HostAddress remote;
	private int remotePort;
	/**
	 * Two instances because G722 keeps stream state: one follows the sent stream, the other the
	 * received one.
	 */
	private final G722 encoder = new G722(), decoder = new G722();
	private AudioRecord record;
	private AudioTrack track;
	private AudioEffects effects;
	private Thread microphone;
	private volatile boolean running;

	public CallAudio(Context context) throws IOException {
		this.context = context;
		this.loopback = SettingsTestActivity.isLoopbackTestEnabled(context);
		this.receiver = new UdpReceiver(new UdpSocket(), this);
	}

	/** The payload types this phone takes, best first; G.722 only with HD telephony. */
	private int[] codecs() {
		// Our order of preference when offering; use() still takes the remote's order.
		return SettingsActivity.isHdPhoneEnabled(context) ? new int[] { G722, PCMA, PCMU } : new int[] { PCMA, PCMU };
	}

	String offer(String host) {
		return SessionDescription.create(host, receiver.getSocket().getLocalPort(), codecs());
	}

	/** The answer to the caller's offer with the first of its payload types this phone takes; null if none. */
	String answer(String offer, String host) {
		SessionDescription description = SessionDescription.parse(offer);
		if (description == null || !use(description))
			return null;
		return SessionDescription.create(host, receiver.getSocket().getLocalPort(), new int[] { payload });
	}

	/** Takes the box's answer to our offer; false if it picked none of ours. */
	boolean accept(String answer) {
		SessionDescription description = SessionDescription.parse(answer);
		return description != null && use(description);
	}

	private boolean use(SessionDescription description) {
		// The outer loop runs over the remote's list, so the remote's first type that we take
		// wins: remote 0 then 8, with HD off, picks PCMU, not PCMA.
		for (int type : description.payloads) {
			for (int codec : codecs()) {
				if (type == codec) {
					payload = type;
					// Address and port are taken only on a match; with no match the earlier values
					// stay.
					remote = new HostAddress(description.address);
					remotePort = description.port;
					return true;
				}
			}
		}
		return false;
	}

	/** Audio rate of the codec: 16 kHz for G.722, else 8 kHz. */
	int getRate() {
		return payload == G722 ? 16000 : 8000;
	}

	/** Starts the speaker at the codec's rate and the microphone (with its effects) on its own thread. */
	void start() {
		int rate = getRate();
		// With mic 44 the recorder runs at 44.1 kHz, and convert() brings each 882-sample frame
		// down to the codec's 160 or 320 samples.
		int recordRate = SettingsExtendedActivity.isMic44(context) ? 44100 : rate;
		// Buffers are at least rate / 5 bytes, which for 16-bit mono is 100 ms: 1600 bytes at 8
		// kHz.
		track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, rate, AudioFormat.CHANNEL_OUT_MONO,
			AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT), rate / 5), AudioTrack.MODE_STREAM);
		track.play();
		record = new AudioRecord(MediaRecorder.AudioSource.MIC, recordRate, AudioFormat.CHANNEL_IN_MONO,
			AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(recordRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), recordRate / 5));
		// the effects the setting names: echo cancellation and noise suppression; none for the loopback test
		effects = AudioEffects.create(record, SettingsExtendedActivity.isEffectsEnabled(context) && !loopback ? 3 : 0);
		running = true;
		microphone = new Thread(this, "CallAudio");
		microphone.start();
	}

	/** Stops and releases microphone, effects, speaker and the RTP port. */
	void stop() {
		// Cleared first so that the microphone loop and onReceive stop; then the RTP port is
		// halted.
		running = false;
		receiver.halt();
		if (microphone == null)
			return;
		try {
			// Waits up to one second for run() to leave record.read before the recorder is
			// released; an interrupt skips the wait.
			microphone.join(1000);
		} catch (InterruptedException e) {
			// release what is there
		}
		if (effects != null)
			effects.release();
		record.release();
		track.release();
	}

	/** The microphone: 20 ms frames to the box as RTP, or through the loopback to the speaker. */
	@Override
	public void run() {
		// One 20 ms frame each: recorded holds 160, 320 or 882 samples, frame holds 160 at 8 kHz
		// or 320 at 16 kHz.
		short[] recorded = new short[record.getSampleRate() / 50], frame = new short[getRate() / 50];
		// Mic volume as a factor: 100 gives 1.0, 150 gives 1.5.
		float gain = SettingsExtendedActivity.getMicVolume(context) / 100f;
		AudioLoopback loop = null;
		if (loopback) {
			loop = new AudioLoopback();
			loop.setBufferSize(getRate());
		}
		// 12-byte RTP header plus one byte per frame sample, which is enough for both codecs:
		// G.711 writes 160 bytes, and G.722 writes 320 / 2 = 160, so packets are 172 bytes.
		byte[] packet = new byte[12 + frame.length];
		int ssrc = new Random().nextInt();
		try {
			record.startRecording();
			for (int sequence = 0; running; sequence++) {
				// Repeats until the 20 ms frame is full, since read may return fewer samples; a
				// negative result ends run() through the catch.
				for (int got = 0, n; got < recorded.length && running; got += n) {
					if ((n = record.read(recorded, got, recorded.length - got)) < 0)
						throw new IOException("AudioRecord.read: " + n);
				}
				convert(recorded, frame, gain);
				if (loop != null) {
					// In the loopback test the frame goes through AudioLoopback and back to the
					// speaker, and nothing is sent.
					loop.write(frame, 0, frame.length);
					play(frame, loop.read(frame, 0, frame.length));
					continue;
				}
				// 160 units per 20 ms frame, as for an 8000 Hz RTP clock, which RFC 3551 also
				// gives G.722; Java int overflow wraps like the 32-bit field.
				int timestamp = sequence * 160;
				// 0x80 is RTP version 2 with no padding, extension or CSRC; the byte casts keep
				// the low 8 bits of each entry, so the sequence number wraps at 65536.
				int[] header = { 0x80, payload, sequence >> 8, sequence, timestamp >> 24, timestamp >> 16,
					timestamp >> 8, timestamp, ssrc >> 24, ssrc >> 16, ssrc >> 8, ssrc };
				for (int i = 0; i < header.length; i++)
					packet[i] = (byte) header[i];
				int length = 12 + encode(frame, packet, 12);
				UdpPacket rtp = new UdpPacket(packet, length);
				rtp.setAddress(remote);
				rtp.setPort(remotePort);
				receiver.send(rtp);
			}
		} catch (Exception e) {
			Log.w("CallAudio", "microphone stopped", e);
		}
	}

	/**
	 * Brings the recorded samples to the frame's length, each frame sample the mean of the span
	 * it covers, scaled by the gain and clipped to 16 bits.
	 */
	static void convert(short[] recorded, short[] frame, float gain) {
		for (int i = 0; i < frame.length; i++) {
			// Sample i covers recorded[from, to): 882 into 160 gives spans of 5 and then 6 samples
			// (0 to 4, 5 to 10); equal lengths make every span a single sample, so only the gain
			// acts.
			int from = i * recorded.length / frame.length;
			// to is at least from + 1, so a shorter recording repeats samples instead of dividing
			// by zero.
			int to = Math.max(from + 1, (i + 1) * recorded.length / frame.length);
			long sum = 0;
			for (int j = from; j < to; j++)
				sum += recorded[j];
			// Gain 2 on a mean of 20000 gives 40000, clipped to 32767.
			frame[i] = (short) Math.max(-32768, Math.min(32767, Math.round(sum * gain / (to - from))));
		}
	}

	private int encode(short[] frame, byte[] out, int offset) {
		if (payload == G722)
			return encoder.encode(frame, frame.length, out, offset);
		// G.711 is one byte per sample, so the payload length equals the frame length.
		for (int i = 0; i < frame.length; i++)
			out[offset + i] = payload == PCMA ? G711.linearToAlaw(frame[i]) : G711.linearToUlaw(frame[i]);
		return frame.length;
	}

	/** RTP from the box: the payload of the call's type decoded to the speaker (not in the loopback test). */
	@Override
	public void onReceive(UdpReceiver receiver, UdpPacket packet) {
		byte[] data = packet.getData();
		int offset = packet.getOffset(), length = packet.getLength();
		// Dropped after stop, in the loopback test, when shorter than an RTP header, when not
		// version 2, or when its payload type, with the marker bit masked off, is not the call's.
		if (!running || loopback || length < 12 || (data[offset] & 0xC0) != 0x80 || (data[offset + 1] & 0x7F) != payload)
			return;
		// fixed header, CSRC list, extension header, padding
		int start = 12 + 4 * (data[offset] & 0x0F);
		// With the extension bit set, a 4-byte header follows whose bytes 2 and 3 give the
		// extension length in 32-bit words.
		if ((data[offset] & 0x10) != 0 && length >= start + 4)
			start += 4 + 4 * ((data[offset + start + 2] & 0xFF) << 8 | data[offset + start + 3] & 0xFF);
		// With the padding bit set, the last byte counts the padding bytes to cut from the end.
		if ((data[offset] & 0x20) != 0)
			length -= data[offset + length - 1] & 0xFF;
		if (length <= start)
			return;
		// Each G.722 byte gives two samples: 160 bytes decode to 320.
		short[] pcm = new short[payload == G722 ? 2 * (length - start) : length - start];
		if (payload == G722) {
			decoder.decode(data, offset + start, length - start, pcm);
		} else {
			for (int i = 0; i < pcm.length; i++)
				pcm[i] = payload == PCMA ? G711.alawToLinear(data[offset + start + i]) : G711.ulawToLinear(data[offset + start + i]);
		}
		play(pcm, pcm.length);
	}

	/** 16-bit samples to the speaker, little-endian as AudioTrack takes them in bytes. */
	private void play(short[] pcm, int count) {
		byte[] bytes = new byte[2 * count];
		for (int i = 0; i < count; i++) {
			bytes[2 * i] = (byte) pcm[i];
			bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
		}
		track.write(bytes, 0, bytes.length);
	}

	@Override
	public void onError(UdpReceiver receiver, Exception exception) {
		// the port is closed at the end of the call
	}
}
