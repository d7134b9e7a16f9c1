/*
 * Runs AudioLoopback through one sequence of writes and reads on a four-short buffer, so every
 * step relies on the state the previous one left.
 */
package de.zalriza.android.laborapp.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Loopback ring buffer: a full buffer drops the oldest shorts, and both indices wrap. */
@RunWith(RobolectricTestRunner.class)
public class AudioLoopbackTest {

    @Test
    public void overwritesOldestAndWraps() throws Exception {
        AudioLoopback loop = new AudioLoopback();
        loop.setBufferSize(4);
        short[] out = new short[8];
        assertEquals(3, loop.write(new short[] {1, 2, 3}, 0, 3));
        Thread.sleep(1100); // reads return nothing for about a second after the first allocation

        assertEquals(3, loop.write(new short[] {4, 5, 6}, 0, 3));
        // Six shorts are written into four places, so 1 and 2 are dropped; the read returns 4
        // although 8 were asked for.
        assertArrayEquals(new short[] {3, 4, 5, 6}, Arrays.copyOf(out, loop.read(out, 0, 8)));

        // Offset 1 and length 3 write 7, 8 and 9 and skip the leading 0; reading 2 leaves 9 behind
        // for the next read.
        loop.write(new short[] {0, 7, 8, 9}, 1, 3);
        assertArrayEquals(new short[] {7, 8}, Arrays.copyOf(out, loop.read(out, 0, 2)));
        loop.write(new short[] {10, 11}, 0, 2);
        assertArrayEquals(new short[] {9, 10, 11}, Arrays.copyOf(out, loop.read(out, 0, 8)));
        assertEquals(0, loop.read(out, 0, 8));
    }
}
