package de.zalriza.android.laborapp.gui;

import java.util.TimerTask;

/**
 * Wrapper-Klasse, die es ermoeglicht, einen Timer so zu
 * nutzen, dass die Aktualisierung von UI-Komponenten auch
 * vom UI-Thread heraus erfolgen kann.
 */
class CallLogPollTask extends TimerTask {
	final CallLogActivity activity;
	
	CallLogPollTask(CallLogActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * This runs on the Timer thread, so adapter notification is posted to the activity's handler.
	 */
	@Override public void run() {
		this.activity.handler.post(new CallLogRefreshRunnable(this));
	}
}
