/*
 * Timer callback that stops the current discovery round.
 */
package de.zalriza.android.laborapp.boxes;

import java.util.TimerTask;

class RetryTask extends TimerTask {
	final BoxFinder finder;
	RetryTask(BoxFinder finder) {
		this.finder = finder;
	}
	
	@Override
	public void run() {
		finder.stop();
	}
};
