/*
 * Fetches the TR-064 description from one address and adds the box if its round is still current.
 * Locks are taken in the order listeners, then boxes, as in SsdpResultListener. The finally block
 * posts a finisher even when the probe fails, so the round can still end.
 */
package de.zalriza.android.laborapp.boxes;

import android.util.Log;

import de.zalriza.android.tr064.BoxInfo;

import java.net.URI;

class ManualDiscoveryRunnable implements Runnable {
	final BoxFinder finder;
	private Object expectedExecutor;
	private String address;
	
	public ManualDiscoveryRunnable(BoxFinder finder, Object expectedExecutor, String address) {
		this.finder = finder;
		this.expectedExecutor = expectedExecutor;
		this.address = address;
	}
	
	public void run() {
		try {
			URI url = null;
			try {
				url = BoxInfo.buildDescriptionUri(address);
				// The 2000 argument bounds how long the description fetch may take, keeping this
				// pool thread from blocking indefinitely.
				BoxInfo tr064 = BoxInfo.create(url, 2000);
				synchronized(finder.listeners) {
					if(expectedExecutor == finder.executor) {
						synchronized(finder.boxes) {
							finder.boxes.addFromTr064(tr064);
						}
					}
				}
			} catch(Exception e) {
				Log.w("BoxFinder",
						"ManualDiscoveryRunnable: manual discovery failed on "+
						(url == null ? "(null)" : url.getHost()));
				e.printStackTrace();
			}
		} finally {
			boolean lastRunning = false;
			synchronized(finder.listeners) {
				// A stopped or replaced round has its own finishers; posting one here would be
				// pointless.
				if(expectedExecutor == finder.executor)
					lastRunning = true;
			}
			
			if(lastRunning)
				finder.scheduleFinish();
		}
	};
};
