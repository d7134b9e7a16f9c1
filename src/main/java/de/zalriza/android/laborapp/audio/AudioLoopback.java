/*
 * Keeps a fixed-size ring of 16-bit samples between a writer and a reader. Every public method is
 * synchronized on the instance, so the two can run on different threads. write() overwrites the
 * oldest samples when the ring is full, and read() returns only what is queued, without waiting.
 * After the ring is first allocated, read() yields nothing for one second while writes already
 * fill it. Counters of written and read samples feed a debug log, at most every two seconds, of
 * fill level and dropped samples.
 */
package de.zalriza.android.laborapp.audio;

import android.util.Log;

import java.nio.BufferOverflowException;

public class AudioLoopback {
    private short[] buffer = null;
    private int writeIndex = 0;
    /**
     * -1 marks an empty ring; otherwise this is the oldest unread slot. readIndex equal to
     * writeIndex means the ring is full.
     */
    private int readIndex = -1;
    private int totalWritten = 0;
    private int totalRead = 0;
    private long lastLogTime = -1;
    /**
     * Holds the time of the first allocation, or -1 once the one-second delay has passed. A later
     * resize does not restart it.
     */
    private long startDelayUntil = -1;

    /**
     * A size below 1 drops the ring, after which read returns 0 and write throws. Every call
     * empties the ring and zeroes totalRead but leaves totalWritten. A call with the same size
     * keeps the old array.
     */
    public synchronized void setBufferSize(int sizeInShorts) {
        Log.d(AudioLoopback.class.getSimpleName(), sizeInShorts + " shorts to be buffered");
        logStatus(true);
        if (sizeInShorts < 1) {
            this.buffer = null;
        } else if (this.buffer == null) {
            this.startDelayUntil = System.currentTimeMillis();
            this.buffer = new short[sizeInShorts];
        } else if (this.buffer.length != sizeInShorts) {
            this.buffer = new short[sizeInShorts];
        }
        this.readIndex = -1;
        this.writeIndex = 0;
        this.totalRead = 0;
    }

    public synchronized int getTotalRead() {
        return this.totalRead;
    }

    public synchronized void reset() {
        logStatus(true);
        this.readIndex = -1;
        this.writeIndex = 0;
    }

    public synchronized int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
        int result = 0;
        if (this.buffer == null || sizeInShorts < 1) {
            logStatus(false);
        } else {
            // The delay is checked before the arguments, so during that second even a null
            // audioData returns 0.
            if (this.startDelayUntil >= 0) {
                if (1000 + this.startDelayUntil > System.currentTimeMillis()) {
                    logStatus(false);
                    return result;
                }
                this.startDelayUntil = -1L;
            }
            if (audioData == null) {
                throw new IllegalArgumentException("Argument audioData must not be null.");
            } else if (offsetInShorts < 0 || audioData.length - offsetInShorts < sizeInShorts) {
                throw new IndexOutOfBoundsException();
            } else {
                // Stops at the requested count or when the reader reaches writeIndex, where the
                // ring is marked empty with -1.
                while (result < sizeInShorts && this.readIndex >= 0) {
                    audioData[offsetInShorts + result] = this.buffer[this.readIndex];
                    this.readIndex++;
                    if (this.readIndex >= this.buffer.length) {
                        this.readIndex = 0;
                    }
                    if (this.readIndex == this.writeIndex) {
                        this.readIndex = -1;
                    }
                    result++;
                }
                this.totalRead += result;
                logStatus(false);
            }
        }
        return result;
    }

    public synchronized int write(short[] audioData, int offsetInShorts, int sizeInShorts) {
        int result = 0;
        // A null array or a count below 1 returns 0 before the ring's existence is checked.
        if (audioData == null || sizeInShorts < 1) {
            logStatus(false);
        } else if (this.buffer == null) {
            throw new IllegalStateException("Call setBuffersize before writing.");
        } else if (offsetInShorts < 0 || audioData.length - offsetInShorts < sizeInShorts) {
            throw new IndexOutOfBoundsException();
        } else {
            if (sizeInShorts > this.buffer.length) {
                throw new BufferOverflowException();
            }
            while (result < sizeInShorts) {
                // Example: a ring of 4 holds 3 samples (readIndex 0, writeIndex 3), and 2 more are
                // written. The first goes to slot 3, and writeIndex wraps to 0. For the second,
                // writeIndex equals readIndex, so readIndex moves to 1, dropping the oldest
                // sample, and the write lands in slot 0. Both indexes are then 1: a full ring of
                // 4.
                if (this.readIndex < 0) {
                    this.readIndex = this.writeIndex;
                } else if (this.writeIndex == this.readIndex) {
                    this.readIndex++;
                    if (this.readIndex >= this.buffer.length) {
                        this.readIndex = 0;
                    }
                }
                this.buffer[this.writeIndex] = audioData[offsetInShorts + result];
                this.writeIndex++;
                if (this.writeIndex >= this.buffer.length) {
                    this.writeIndex = 0;
                }
                result++;
            }
            this.totalWritten += result;
            logStatus(false);
        }
        return result;
    }

    private void logStatus(boolean force) {
        if (this.buffer != null) {
            long curTime = System.currentTimeMillis();
            // log at most every 2 seconds unless forced
            if (force || this.lastLogTime < 0 || this.lastLogTime + 2000 < curTime) {
                this.lastLogTime = curTime;
                if (this.startDelayUntil < 0) {
                    int fill = 0;
                    // Example: with readIndex 6 and writeIndex 2 in a ring of 8, the fill is 8 - 6
                    // + 2 = 4.
                    if (this.readIndex >= 0) {
                        if (this.writeIndex > this.readIndex) {
                            fill = this.writeIndex - this.readIndex;
                        } else if (this.writeIndex < this.readIndex) {
                            fill = (this.buffer.length - this.readIndex) + this.writeIndex;
                        } else {
                            fill = this.buffer.length;
                        }
                    }
                    // When more was read than written, the counters are rebased: written becomes
                    // the current fill and read becomes 0, so the lost figure logged below is 0.
                    if (this.totalWritten < this.totalRead) {
                        this.totalWritten = fill;
                        this.totalRead = 0;
                    }
                    Log.d(AudioLoopback.class.getSimpleName(), "shorts written: " + this.totalWritten + ", read: " + this.totalRead + ", left: " + fill + ", lost: " + (this.totalWritten - this.totalRead - fill));
                    return;
                }
                Log.d(AudioLoopback.class.getSimpleName(), "delayed, shorts written: " + this.totalWritten);
            }
        }
    }
}
