/*
 * List of the futures of the current round; both queries lock the list itself and count a future
 * as pending unless it is cancelled or done, so an empty list counts as all done.
 */
package de.zalriza.android.laborapp.boxes;

import java.util.LinkedList;
import java.util.concurrent.Future;

class FutureList extends LinkedList {
	final BoxFinder finder;
	
	FutureList(BoxFinder finder) {
		this.finder = finder;
	}
	
	synchronized public boolean allDone() {
		for(Object o : this) {
			Future future = (Future) o;
			if(!future.isCancelled() && !future.isDone())
				return false;
		}
		return true;
	}
	
	synchronized public int countPending() {
		int result = 0;
		for(Object o : this) {
			Future future = (Future) o;
			if(!future.isCancelled() && !future.isDone())
				++result;
		}
		return result;
	}
}
