/*
 * Static converters between 16-bit samples and 8-bit G.711 codes, called by CallAudio once per
 * sample. An encoder scales the sample down, finds its segment by linear search in the table of
 * ends, packs the segment with four mantissa bits and XORs a sign mask; a decoder reverses this.
 */
package de.zalriza.android.laborapp.sipua;

/**
 * G.711 (ITU-T): 16-bit linear samples to A-law or mu-law codes and back.
 */
final class G711 {

	/** Upper ends of the eight segments: A-law on 13 bits, mu-law on 14 bits with the bias. */
	private static final int[] ALAW_END = { 0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF };
	private static final int[] ULAW_END = { 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF };
	private static final int BIAS = 0x84, CLIP = 8159;

	private G711() {
	}

	private static int segment(int value, int[] ends) {
		int segment = 0;
		while (segment < ends.length && value > ends[segment])
			segment++;
		return segment;
	}

	static byte linearToAlaw(short sample) {
		int value = sample >> 3, mask = 0xD5;
		if (value < 0) {
			mask = 0x55;
			value = -value - 1;
		}
		int segment = segment(value, ALAW_END);
		if (segment >= 8)
			return (byte) (0x7F ^ mask);
		// 1000 gives value 125 in segment 2 and code 2 << 4 | 15 = 47 before the mask;
		// alawToLinear gives back 1008.
		int code = segment << 4 | (value >> (segment < 2 ? 1 : segment)) & 0x0F;
		return (byte) (code ^ mask);
	}

	static short alawToLinear(byte code) {
		int value = (code ^ 0x55) & 0xFF;
		int segment = (value & 0x70) >> 4;
		int linear = (value & 0x0F) << 4;
		linear = segment == 0 ? linear + 8 : (linear + 0x108) << (segment - 1);
		return (short) ((value & 0x80) != 0 ? linear : -linear);
	}

	static byte linearToUlaw(short sample) {
		int value = sample >> 2, mask = 0xFF;
		if (value < 0) {
			value = -value;
			mask = 0x7F;
		}
		// 1000 gives 250 + 33 = 283, segment 3 and mantissa 1, and ulawToLinear gives back 988;
		// the clipped maximum 8159 + 33 = 8192 passes the last end and takes the top code.
		value = Math.min(value, CLIP) + (BIAS >> 2);
		int segment = segment(value, ULAW_END);
		if (segment >= 8)
			return (byte) (0x7F ^ mask);
		return (byte) ((segment << 4 | (value >> (segment + 1)) & 0x0F) ^ mask);
	}

	static short ulawToLinear(byte code) {
		int value = ~code & 0xFF;
		int linear = (((value & 0x0F) << 3) + BIAS) << ((value & 0x70) >> 4);
		return (short) ((value & 0x80) != 0 ? BIAS - linear : linear - BIAS);
	}
}
