/*
 * Ends a discovery round once all its jobs are done: it shuts the pool down, saves the box list
 * when a context is set, logs what was found and notifies each listener once. Each job posts one
 * of these, so several can run per round; all but the one that sees every future done return
 * early.
 */
package de.zalriza.android.laborapp.boxes;

import android.util.Log;

import java.util.LinkedList;

class DiscoveryFinisher implements Runnable {
	final BoxFinder finder;
	
	DiscoveryFinisher(BoxFinder finder) {
		this.finder = finder;
	}
	
	@Override
	public void run() {
		LinkedList notify = null;
		
		synchronized(finder.listeners) {
			
			// An earlier finisher already ended this round.
			if(!finder.isRunning())
				return;
			// Other jobs are still pending; each posts its own finisher when it ends.
			if(!finder.futures.allDone())
				return;
			
			finder.cancelRetry();
			
			finder.executor.shutdown();
			finder.executor = null;
			finder.futures.clear();
			finder.finished = true;
			
			if(finder.listeners.size() > 0) {
				// Copied so callbacks run outside the lock; clearing means each listener is told
				// once per round.
				notify = (LinkedList) finder.listeners.clone();
				finder.listeners.clear();
			}
		}
		
		synchronized(finder.boxes) {
			if(finder.context != null)
				finder.boxes.saveToPreferences(finder.context);
			
			Log.d("BoxFinder", String.format("discovered %d usable boxes", finder.boxes.countUsableBoxes()));
			for(BoxInfo box : finder.boxes) {
				if(box.hasServer()) try {
					Log.d("BoxFinder", String.format("  %s: %s %sTR-064",
							box.getLocation().getHost(), box.getUdn(),
							box.isTr064() ? "" : "no "));
				} catch(Exception e) {}
			}
		}
		
		if(notify != null) {
			for(Object o : notify) {
				((DiscoveryListener) o).onFinished();
			}
		}
	}
}
