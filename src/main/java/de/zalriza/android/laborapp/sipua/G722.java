/*
 * Stateful 64 kbit/s G.722 coder that CallAudio uses for 20 ms frames. encode runs each input pair
 * through the QMF delay line to get one lower and one higher sub-band sample, quantizes each
 * against its Band's estimate s and step det, and packs both codes into one byte; decode reverses
 * this. After every code, each Band adapts from the code alone, which keeps an encoder and a
 * decoder that are fed the same bytes in step. State persists between calls, so frames must come
 * in stream order.
 */
package de.zalriza.android.laborapp.sipua;

/**
 * G.722 (ITU-T) at 64 kbit/s: 16 kHz audio split by the QMF filter pair into a lower and a higher
 * sub-band, coded by ADPCM with 6 and 2 bits, one byte per two samples. The block names are the
 * Recommendation's. One instance either encodes or decodes a stream.
 */
final class G722 {

	/** QMF coefficients, half of the symmetric 24-tap filter. */
	private static final int[] QMF = { 3, -11, 12, 32, -210, 951, 3876, -805, 362, -156, 53, -11 };
	/** Lower band: 6-bit quantizer thresholds, negative and positive codes per interval. */
	private static final int[] Q6 = { 0, 35, 72, 110, 150, 190, 233, 276, 323, 370, 422, 473, 530, 587, 650,
		714, 786, 858, 940, 1023, 1121, 1219, 1339, 1458, 1612, 1765, 1980, 2195, 2557, 2919 };
	private static final int[] ILN = { 0, 63, 62, 31, 30, 29, 28, 27, 26, 25, 24, 23, 22, 21, 20, 19, 18, 17,
		16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4 };
	private static final int[] ILP = { 0, 61, 60, 59, 58, 57, 56, 55, 54, 53, 52, 51, 50, 49, 48, 47, 46, 45,
		44, 43, 42, 41, 40, 39, 38, 37, 36, 35, 34, 33, 32 };
	/** Lower band: 6-bit output levels (decoder) and 4-bit levels (predictor). */
	private static final int[] QM6 = { -136, -136, -136, -136, -24808, -21904, -19008, -16704, -14984, -13512,
		-12280, -11192, -10232, -9360, -8576, -7856, -7192, -6576, -6000, -5456, -4944, -4464, -4008, -3576,
		-3168, -2776, -2400, -2032, -1688, -1360, -1040, -728, 24808, 21904, 19008, 16704, 14984, 13512, 12280,
		11192, 10232, 9360, 8576, 7856, 7192, 6576, 6000, 5456, 4944, 4464, 4008, 3576, 3168, 2776, 2400, 2032,
		1688, 1360, 1040, 728, 432, 136, -432, -136 };
	private static final int[] QM4 = { 0, -20456, -12896, -8968, -6288, -4240, -2584, -1200, 20456, 12896,
		8968, 6288, 4240, 2584, 1200, 0 };
	/** Lower band: log scale factor multipliers per 4-bit code. */
	private static final int[] RL42 = { 0, 7, 6, 5, 4, 3, 2, 1, 7, 6, 5, 4, 3, 2, 1, 0 };
	private static final int[] WL = { -60, -30, 58, 172, 334, 538, 1198, 3042 };
	/** Higher band: 2-bit levels, codes, log scale factor multipliers. */
	private static final int[] QM2 = { -7408, -1616, 7408, 1616 };
	private static final int[] IHN = { 0, 1, 0 }, IHP = { 0, 3, 2 };
	private static final int[] RH2 = { 2, 1, 2, 1 };
	private static final int[] WH = { 0, -214, 798 };
	/** Inverse log table: 2048 * 2^(i/32). */
	private static final int[] ILB = { 2048, 2093, 2139, 2186, 2233, 2282, 2332, 2383, 2435, 2489, 2543, 2599,
		2656, 2714, 2774, 2834, 2896, 2960, 3025, 3091, 3158, 3228, 3298, 3371, 3444, 3520, 3597, 3676, 3756,
		3838, 3922, 4008 };

	/** The QMF delay line: the last 24 input samples (encoder) or sub-band sums (decoder). */
	private final int[] x = new int[24];
	/**
	 * Starting step sizes; scale() with nb 0 gives the same values, 2048 >> 8 << 2 = 32 and 2048
	 * >> 10 << 2 = 8.
	 */
	private final Band low = new Band(32), high = new Band(8);

	/** Encodes count samples (count even) to count / 2 bytes at out[offset]; returns the bytes written. */
	int encode(short[] pcm, int count, byte[] out, int offset) {
		// count must be even, since each step reads two samples; 320 samples give 160 bytes.
		for (int j = 0; j < count; j += 2) {
			// transmit QMF
			System.arraycopy(x, 2, x, 0, 22);
			// The arraycopy drops the oldest pair, and the new pair goes to 22 and 23.
			x[22] = pcm[j];
			x[23] = pcm[j + 1];
			int even = 0, odd = 0;
			for (int i = 0; i < 12; i++) {
				odd += x[2 * i] * QMF[i];
				even += x[2 * i + 1] * QMF[11 - i];
			}
			// The sum and difference of the two filter halves give the lower and the higher band.
			int xlow = (even + odd) >> 14, xhigh = (even - odd) >> 14;
			// blocks 1L: SUBTRA, QUANTL
			int el = saturate(xlow - low.s);
			// A negative error folds to -(el + 1), so -1 and 0 both give magnitude 0.
			int wd = el >= 0 ? el : -(el + 1);
			int i = 1;
			// Stops at the first threshold, scaled by det, above the magnitude; i stays in 1 to 30
			// and picks the code from the table for the sign.
			while (i < 30 && wd >= (Q6[i] * low.det) >> 12)
				i++;
			int ilow = el < 0 ? ILN[i] : ILP[i];
			// The encoder adapts with the code it sends, exactly as the decoder will on receipt.
			low.adaptLow(ilow);
			// blocks 1H: SUBTRA, QUANTH
			int eh = saturate(xhigh - high.s);
			wd = eh >= 0 ? eh : -(eh + 1);
			// The higher band has a single threshold, 564 scaled by det: below it mih is 1,
			// otherwise 2.
			int mih = wd >= (564 * high.det) >> 12 ? 2 : 1;
			int ihigh = eh < 0 ? IHN[mih] : IHP[mih];
			high.adaptHigh(ihigh);
			// Higher code in the top 2 bits, lower code in the low 6.
			out[offset + j / 2] = (byte) (ihigh << 6 | ilow);
		}
		return count / 2;
	}

	/** Decodes length bytes to 2 * length samples; returns the samples written. */
	int decode(byte[] in, int offset, int length, short[] pcm) {
		for (int j = 0; j < length; j++) {
			// The shift of the signed byte is sign-extended, so the mask keeps only the two code
			// bits.
			int ilow = in[offset + j] & 0x3F, ihigh = (in[offset + j] >> 6) & 0x03;
			// blocks 5L, 6L: INVQBL, RECONS, LIMIT
			int rlow = limit(low.s + ((low.det * QM6[ilow]) >> 15));
			low.adaptLow(ilow);
			// blocks 2H, 5H, 6H: INVQAH, RECONS, LIMIT
			int rhigh = limit(high.s + ((high.det * QM2[ihigh]) >> 15));
			high.adaptHigh(ihigh);
			// receive QMF
			System.arraycopy(x, 2, x, 0, 22);
			// The sum and difference of the sub-bands enter the receive delay line, and each pair
			// yields two output samples.
			x[22] = rlow + rhigh;
			x[23] = rlow - rhigh;
			int out1 = 0, out2 = 0;
			for (int i = 0; i < 12; i++) {
				out2 += x[2 * i] * QMF[i];
				out1 += x[2 * i + 1] * QMF[11 - i];
			}
			pcm[2 * j] = (short) saturate(out1 >> 11);
			pcm[2 * j + 1] = (short) saturate(out2 >> 11);
		}
		return 2 * length;
	}

	private static int saturate(int value) {
		return Math.max(-32768, Math.min(32767, value));
	}

	/**
	 * Holds the reconstructed sub-band signals to 15 bits signed.
	 */
	private static int limit(int value) {
		return Math.max(-16384, Math.min(16383, value));
	}

	/** One sub-band's scale factor and adaptive predictor, the same in encoder and decoder. */
	private static final class Band {
		int s, sp, sz, nb, det;
		final int[] r = new int[3], a = new int[3], ap = new int[3], p = new int[3];
		final int[] d = new int[7], b = new int[7], bp = new int[7], sg = new int[7];

		Band(int det) {
			this.det = det;
		}

		/** Blocks 2L (INVQAL), 3L (LOGSCL, SCALEL) and 4 for a 6-bit lower band code. */
		void adaptLow(int ilow) {
			int ril = ilow >> 2;
			int dlow = (det * QM4[ril]) >> 15;
			// Only the top 4 bits of the 6-bit code drive the adaptation.
			scale(WL[RL42[ril]], 18432, 8);
			predict(dlow);
		}

		/** Blocks 2H (INVQAH), 3H (LOGSCH, SCALEH) and 4 for a 2-bit higher band code. */
		void adaptHigh(int ihigh) {
			int dhigh = (det * QM2[ihigh]) >> 15;
			scale(WH[RH2[ihigh]], 22528, 10);
			predict(dhigh);
		}

		private void scale(int multiplier, int max, int shift) {
			// nb decays by 127/128 per step, gains the code's multiplier and stays within 0 to
			// max.
			nb = Math.max(0, Math.min(max, ((nb * 127) >> 7) + multiplier));
			int wd1 = (nb >> 6) & 31, wd2 = shift - (nb >> 11);
			// det is ILB[(nb >> 6) & 31] scaled by 2 to the power (nb >> 11) - shift, then times
			// 4.
			det = (wd2 < 0 ? ILB[wd1] << -wd2 : ILB[wd1] >> wd2) << 2;
		}

		/** Block 4: reconstruction, pole and zero predictor adaptation, the next estimate. */
		private void predict(int dx) {
			// RECONS, PARREC
			d[0] = dx;
			// r and p get the reconstructed signal and its zero-predictor part; the s computed at
			// the end is the estimate the next code is measured against.
			r[0] = saturate(s + dx);
			p[0] = saturate(sz + dx);
			// UPPOL2
			for (int i = 0; i < 3; i++)
				sg[i] = p[i] >> 15;
			// sg now holds the sign of each p as 0 or -1, since p is saturated to 16 bits.
			int wd1 = saturate(a[1] << 2);
			int wd2 = Math.min(32767, sg[0] == sg[1] ? -wd1 : wd1);
			int wd3 = (sg[0] == sg[2] ? 128 : -128) + (wd2 >> 7) + ((a[2] * 32512) >> 15);
			ap[2] = Math.max(-12288, Math.min(12288, wd3));
			// UPPOL1
			wd1 = sg[0] == sg[1] ? 192 : -192;
			wd2 = (a[1] * 32640) >> 15;
			ap[1] = saturate(wd1 + wd2);
			wd3 = saturate(15360 - ap[2]);
			ap[1] = Math.max(-wd3, Math.min(wd3, ap[1]));
			// UPZERO
			wd1 = dx == 0 ? 0 : 128;
			sg[0] = dx >> 15;
			for (int i = 1; i < 7; i++) {
				sg[i] = d[i] >> 15;
				wd2 = sg[i] == sg[0] ? wd1 : -wd1;
				wd3 = (b[i] * 32640) >> 15;
				bp[i] = saturate(wd2 + wd3);
			}
			// DELAYA
			for (int i = 6; i > 0; i--) {
				// These loops move the histories one step, so that index 1 holds the previous
				// step's values.
				d[i] = d[i - 1];
				b[i] = bp[i];
			}
			for (int i = 2; i > 0; i--) {
				r[i] = r[i - 1];
				p[i] = p[i - 1];
				a[i] = ap[i];
			}
			// FILTEP
			wd1 = (a[1] * saturate(r[1] + r[1])) >> 15;
			wd2 = (a[2] * saturate(r[2] + r[2])) >> 15;
			sp = saturate(wd1 + wd2);
			// FILTEZ
			sz = 0;
			for (int i = 6; i > 0; i--)
				sz += (b[i] * saturate(d[i] + d[i])) >> 15;
			sz = saturate(sz);
			// PREDIC
			s = saturate(sp + sz);
		}
	}
}
