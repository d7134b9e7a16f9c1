/*
 * Starts one WLAN scan on the activity each time WlanPollTask posts it.
 */
package de.zalriza.android.laborapp.gui;

class WlanPollRunnable implements Runnable {
	final WlanPollTask task;
	
	WlanPollRunnable(WlanPollTask task) {
		this.task = task;
	}
	public void run() {
		this.task.activity.startScan();
	}}
