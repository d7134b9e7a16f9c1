package de.zalriza.android.laborapp.checker;

import android.content.Context;

import de.zalriza.android.tr064.model.TamInfo;

class ParallelRunner implements Runnable {

	final BoxApi owner;
	
	private final Context appContext;

	/** Fetchers finished so far, counted under the lock on their finished flag. */
	int done = 0;
	
	ParallelRunner(BoxApi owner, Context appContext) {
		this.owner = owner;
		this.appContext = appContext;
	}

	@Override
	public void run() {
		final int maximumConnectionCount = 5;
		
		// Starts five TamFetcher threads that share one result array and a single-element
		// finished flag. run returns without waiting for them.
		TamInfo[] result = new TamInfo[maximumConnectionCount];
		for (int i = 0; i < maximumConnectionCount; i++) {
			result[i] = null;
		}

		boolean[] finished = new boolean[] { false };
	
		for (int i = 0; i < maximumConnectionCount; i++) {
			new Thread(new TamFetcher(this, owner, i, appContext, result, finished)).start();
		}
	}
}
