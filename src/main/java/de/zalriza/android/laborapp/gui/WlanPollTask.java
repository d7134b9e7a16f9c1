package de.zalriza.android.laborapp.gui;

import java.util.TimerTask;

/**
 * Wrapper-Klasse fuer den WLAN-Status-Aktualisierungs-Mechanismus.
 * Dieser wird in regelmaessigen Abstaenden (klassischerweise ueber einen Timer) aufgerufen.
 */
class WlanPollTask extends TimerTask {

	final WlanTesterActivity activity;
	
	WlanPollTask(WlanTesterActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * This runs on the Timer thread, so the refresh is posted to the activity's handler instead of
	 * being called directly.
	 */
	@Override
	public void run() {
		this.activity.handler.post(new WlanPollRunnable(this));
	}
}
