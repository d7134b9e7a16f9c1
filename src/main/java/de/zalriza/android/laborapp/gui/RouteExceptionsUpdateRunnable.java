/*
 * Rebuilds the exceptions screen through the notifier's activity. RouteExceptionsUpdateNotifier
 * posts it, and it runs on that notifier's handler thread.
 */
package de.zalriza.android.laborapp.gui;

/**
 * Diese Klasse baut die Anzeige der Ausnahmeliste neu auf.
 */
class RouteExceptionsUpdateRunnable implements Runnable {

	final RouteExceptionsUpdateNotifier notifier;

	RouteExceptionsUpdateRunnable(RouteExceptionsUpdateNotifier notifier) {
		this.notifier = notifier;
	}

	@Override
	public void run() {
		notifier.activity.rebuildScreen();
	}

}
