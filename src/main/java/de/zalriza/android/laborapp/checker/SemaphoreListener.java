/*
 * Releases one semaphore permit when box discovery finishes, waking the thread blocked in acquire.
 */
package de.zalriza.android.laborapp.checker;

import java.util.concurrent.Semaphore;

import de.zalriza.android.laborapp.boxes.DiscoveryListener;

class SemaphoreListener implements DiscoveryListener {

	private final Semaphore semaphore;
	
	SemaphoreListener(Semaphore semaphore) {
		this.semaphore = semaphore;
	}

	@Override
	public void onFinished() {
		semaphore.release();
	}

}
