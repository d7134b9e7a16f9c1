/*
 * Lets one background run serve many listeners. The first add tells its caller to start the run
 * and later adds only wait; deliver then empties the list, so the next add starts a fresh run.
 */
package de.zalriza.android.laborapp.checker;

import java.util.ArrayList;

/**
 * Listeners waiting for one background run. Listeners added while a run is in flight get the
 * result of that run.
 */
class RequestQueue {

	private final ArrayList<ClientInfoListener> listeners = new ArrayList<ClientInfoListener>();

	/**
	 * @return true if no run is in flight, so the caller must start one.
	 */
	synchronized boolean add(ClientInfoListener listener) {
		listeners.add(listener);
		return listeners.size() == 1;
	}

	/**
	 * Hands the result (or the exception) to every waiting listener and empties the queue.
	 */
	@SuppressWarnings("unchecked")
	void deliver(Object result, Exception ex) {
		ClientInfoListener[] waiting;
		synchronized (this) {
			// The listeners are copied and cleared under the lock and then called outside it, so a
			// listener may call add again while it runs.
			waiting = listeners.toArray(new ClientInfoListener[listeners.size()]);
			listeners.clear();
		}
		for (ClientInfoListener listener : waiting) {
			listener.onResult(result, ex);
		}
	}
}
