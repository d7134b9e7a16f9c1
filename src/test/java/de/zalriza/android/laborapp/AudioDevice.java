/*
 * Hooks into Robolectric's audio shadows as both the recording source and a playback listener.
 * install registers the device and uninstall removes it, so each test must pair the two or later
 * tests keep using this device. Each AudioRecord gets its own sine source, paced to the wall
 * clock. Bytes written to any AudioTrack pile up until takePlayed drains them as 16-bit samples,
 * which frequency and rms then measure.
 */
package de.zalriza.android.laborapp;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The device's microphone and speaker under Robolectric: every AudioRecord records a 1 kHz tone of the
 * given amplitude (0: silence) at its own rate, in real time; what AudioTracks are given is kept.
 */
public final class AudioDevice implements ShadowAudioRecord.AudioRecordSourceProvider,
		ShadowAudioTrack.OnAudioDataWrittenListener {

	/**
	 * Read at every sample, so a change takes effect on the next read of every recorder.
	 */
	public volatile double amplitude;
	public final List<AudioRecord> records = new CopyOnWriteArrayList<AudioRecord>();
	public final List<AudioTrack> tracks = new CopyOnWriteArrayList<AudioTrack>();
	/**
	 * Parallel to records: sources.get(i) belongs to records.get(i), and both lists grow together
	 * under the lock.
	 */
	private final List<ShadowAudioRecord.AudioRecordSource> sources = new ArrayList<ShadowAudioRecord.AudioRecordSource>();
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	/**
	 * Overwritten by each write, so it reflects only the last track written to.
	 */
	private int playedRate;

	public static AudioDevice install(double amplitude) {
		AudioDevice device = new AudioDevice();
		device.amplitude = amplitude;
		ShadowAudioRecord.setSourceProvider(device);
		ShadowAudioTrack.addAudioDataListener(device);
		return device;
	}

	public void uninstall() {
		ShadowAudioTrack.removeAudioDataListener(this);
		ShadowAudioRecord.clearSource();
	}

	/** Asked on every read: one source for each recorder. */
	@Override
	public synchronized ShadowAudioRecord.AudioRecordSource get(final AudioRecord record) {
		// A recorder seen before gets its existing source back, so its tone phase and pacing
		// continue across reads.
		int index = records.indexOf(record);
		if (index >= 0)
			return sources.get(index);
		// The source's clock starts at its first request, and every later read is timed from this
		// moment.
		final long start = System.nanoTime();
		ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
			private long position;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Sample n is amplitude·sin(2π·1000·n/rate), and position carries over between
				// reads, so the tone stays continuous. At 8000 Hz, one period is 8 samples.
				int rate = record.getSampleRate();
				for (int i = 0; i < size; i++, position++)
					data[offset + i] = (short) Math.round(amplitude * Math.sin(2 * Math.PI * 1000 * position / rate));
				// This is how far ahead of real time the samples handed out so far run. For
				// example, at 8000 Hz, 16000 samples are due at start + 2 s; if 1.5 s have passed,
				// the read sleeps 500 ms. When the caller is already behind, the sleep is 0.
				long wait = start + position * 1000000000L / rate - System.nanoTime();
				try {
					Thread.sleep(Math.max(0, wait / 1000000));
				} catch (InterruptedException e) {
					// Restores the interrupt flag that the caught exception cleared, so the caller
					// can still see it.
					Thread.currentThread().interrupt();
				}
				// Always fills and reports the full size, whether or not blocking was asked for.
				return size;
			}
		};
		records.add(record);
		sources.add(source);
		return source;
	}

	@Override
	public synchronized void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
		// Each track is listed once, in the order of its first write.
		if (!tracks.contains(track))
			tracks.add(track);
		playedRate = format.getSampleRate();
		// Data from all tracks goes into one stream, in write order.
		played.write(data, 0, data.length);
	}

	/** The sample rate of the last track written to. */
	public synchronized int getPlayedRate() {
		return playedRate;
	}

	/** The 16-bit samples played since the last call. */
	public synchronized short[] takePlayed() {
		byte[] bytes = played.toByteArray();
		played.reset();
		// Two bytes per sample; an odd trailing byte is dropped.
		short[] samples = new short[bytes.length / 2];
		for (int i = 0; i < samples.length; i++)
			samples[i] = (short) (bytes[2 * i] & 0xFF | bytes[2 * i + 1] << 8);
		return samples;
	}

	/** Frequency of a tone from its rising zero crossings. */
	public static double frequency(short[] samples, int rate) {
		int crossings = 0;
		for (int i = 1; i < samples.length; i++)
			if (samples[i - 1] < 0 && samples[i] >= 0)
				crossings++;
		// Each rising crossing counts as one period. For example, 8000 samples at 8000 Hz with
		// 1000 crossings give 1000 Hz. An empty array gives 0/0, which is NaN.
		return crossings * (double) rate / samples.length;
	}

	public static double rms(short[] samples) {
		double sum = 0;
		for (short s : samples)
			sum += (double) s * s;
		// Dividing by at least 1 makes an empty array give 0 instead of NaN.
		return Math.sqrt(sum / Math.max(1, samples.length));
	}
}
