/*
 * Runs the SSDP search over the device's local addresses, sending each hit to SsdpResultListener,
 * then posts a finisher if its round is still current. A failed search is logged and still leads
 * to the finisher.
 */
package de.zalriza.android.laborapp.boxes;

import android.util.Log;

import de.zalriza.android.laborapp.audio.Networks;
import de.zalriza.android.tr064.ssdp.SsdpDiscovery;

import java.io.IOException;
import java.util.ArrayList;

class SsdpDiscoveryRunnable implements Runnable {
	final BoxFinder finder;
	Object executor;
	
	public SsdpDiscoveryRunnable(BoxFinder finder, Object executor) {
		this.finder = finder;
		this.executor = executor;
	}
	
	@Override
	public void run() {
		try {
			// Only IOException is caught, so this exception leaves run and lands in the job's
			// Future, which then counts as done; no finisher is posted from here.
			if(finder.context == null)
				throw new IllegalStateException("BoxFinder instance has not been initalized!");
			
			ArrayList addresses = Networks.localAddresses(finder.context);
			SsdpDiscovery.discover(finder.context, 1500, addresses, new SsdpResultListener(this));
		} catch(IOException e) {
			Log.w("BoxFinder", "SsdpDiscoveryRunnable: failed to dicover devices.");
			e.printStackTrace();
		}
		
		boolean lastRunning = false;
		synchronized(finder.listeners) {
			if(executor == finder.executor)
				lastRunning = true;
		}
		
		if(lastRunning)
			finder.scheduleFinish();
	}
};
