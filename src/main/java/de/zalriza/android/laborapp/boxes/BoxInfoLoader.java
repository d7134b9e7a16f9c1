/*
 * Runs a BoxInfoList load on its own thread. It takes the list's monitor first and releases the
 * semaphore only then, so the waiting loadWithTimeout caller resumes while the load still holds
 * the lock. Every synchronized call on the list blocks until loading ends.
 */
package de.zalriza.android.laborapp.boxes;

import android.content.Context;

import de.zalriza.android.crypto.CipherWrapper;

import java.util.concurrent.Semaphore;

class BoxInfoLoader implements Runnable {
    final BoxInfoList boxList;
    private final Semaphore semaphore;
    private final Context context;

    BoxInfoLoader(BoxInfoList boxList, Semaphore semaphore, Context context) {
        this.boxList = boxList;
        this.semaphore = semaphore;
        this.context = context;
    }

    @Override
    public void run() {
        synchronized (this.boxList) {
            this.semaphore.release();
            // set up the cipher before the stored list is read
            CipherWrapper.create(this.context, "fon");
            this.boxList.loadFromPreferences(this.context);
        }
    }
}
