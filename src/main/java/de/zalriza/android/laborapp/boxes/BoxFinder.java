/*
 * Runs one discovery round of boxes on the local network at a time. The first discover call starts
 * a seven-thread pool and submits an SSDP search plus a job that resolves manual hosts, the
 * fallback host and the hosts of known boxes; later calls while a round runs only add listeners
 * and manual hosts. Every job ends by posting a DiscoveryFinisher, which tears the round down once
 * all futures are done. A retry timer calls stop after a delay scaled by pending jobs. The
 * listeners list is the lock guarding executor, futures, finished and retryTimer.
 */
package de.zalriza.android.laborapp.boxes;

import android.content.Context;
import android.os.Handler;

import de.zalriza.android.tr064.ssdp.SsdpDiscovery;

import java.net.URL;
import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BoxFinder {
	private static final String[] FALLBACK_HOSTS = {
		"fritz.box"
	};
	
	Context context = null;
	BoxInfoList boxes = new BoxInfoList();
	boolean finished = false;
	
	LinkedList listeners = new LinkedList();
	ExecutorService executor = null;
	FutureList futures = new FutureList(this);
	private Timer retryTimer = null;
	/**
	 * Built without a looper argument, so finishers run on the looper of the thread that
	 * constructs this object.
	 */
	private Handler handler = new Handler();
	
	static {
		// Runs once per class load, so all SSDP host lookups go through HostResolverAdapter.
		SsdpDiscovery.setHostResolver(new HostResolverAdapter());
	}
	
	public boolean hasContext() {
		return context != null;
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	public BoxInfoList getBoxes() {
		return boxes;
	}
	
	public void setContext(Context context) {
		// Reloads the stored box list only when a different context is passed, so repeated calls
		// with the same context keep in-memory changes.
		if(this.context != context) {
			this.context = context;
			boxes.loadWithTimeout(context);
		}
	}
	
	public boolean isRunning() {
		synchronized(listeners) {
			return executor != null;
		}
	}
	
	public void discover(DiscoveryListener listener, String[] manualHosts) {
		synchronized(listeners) {
			if(listener != null && !listeners.contains(listener))
				listeners.add(listener);
			
			// Collects hosts without duplicates; it is local, so each call probes only what this
			// call adds.
			LinkedList hosts = new LinkedList();
			if(manualHosts != null) {
				for(String host : manualHosts)
					if(!hosts.contains(host))
						hosts.add(host);
			}
			
			// A null executor means no round is running; only then is a new pool made and the SSDP
			// search and known hosts added.
			if(executor == null) {
				boxes.pruneBoxes();
				finished = false;
				executor = Executors.newFixedThreadPool(7);
				futures.clear();
				
				for(String host : FALLBACK_HOSTS)
					if(!hosts.contains(host))
						hosts.add(host);
				
				synchronized(boxes) {
					for(BoxInfo box : boxes) {
						URL url = box.getLocation();
						if(url != null && !hosts.contains(url.getHost()))
							hosts.add(url.getHost());
					}
				}
				
				futures.add(executor.submit(new SsdpDiscoveryRunnable(this, executor)));
			}
			
			// Hosts can only be empty when a round is already running and no new manual hosts came
			// in, since the fallback host is always added on start; then the retry timer is only
			// reset.
			if(hosts.size() > 0) {
				synchronized(futures) {
					futures.add(executor.submit(new HostResolveRunnable(this, executor, hosts)));
				}
			} else {
				scheduleRetry();
			}
		}
	}
	
	/**
	 * Aborts the discovery process.
	 * 
	 * @return true if any discovery was running.
	 */
	public boolean stop() {
		synchronized(listeners) {
			boolean result = isRunning();
			if(result) {
				// Emptying the list makes allDone true, so the delayed finisher ends the round;
				// jobs still running finish, but their results are dropped once executor is
				// nulled.
				futures.clear();
				scheduleFinish();
			}
			return result;
		}
	}
	
	final void scheduleFinish() {
		handler.postDelayed(new DiscoveryFinisher(this), 100);
	}
	
	final void scheduleRetry() {
		synchronized(listeners) {
			if(retryTimer != null)
				retryTimer.cancel();
			
			// Rounds pending jobs up to batches of seven: 0 pending gives 0, raised to 1, so 10 s;
			// 8 pending gives (8+6)/7 = 2, so 20 s.
			int delay = (futures.countPending() + 6) / 7;
			if(delay < 1)
				delay = 1;
			
			retryTimer = new Timer();
			retryTimer.schedule(new RetryTask(this), delay*10000 /* 10 sec. per batch of 7 pending tasks */);
		}
	}
	
	final void cancelRetry() {
		synchronized(listeners) {
			if(retryTimer != null) {
				retryTimer.cancel();
				retryTimer = null;
			}
		}
	}
}
