/*
 * Timer task that asks the recent calls adapter to schedule a refresh each time it fires, on the
 * timer's thread.
 */
package de.zalriza.android.laborapp.gui;

import java.util.TimerTask;

class RecentCallsRefreshTask extends TimerTask {
	
	final RecentCallsView view;

RecentCallsRefreshTask(RecentCallsView view) {
	this.view=view;
}

@Override
public void run() {
	view.adapter.scheduleRefresh();
}
}
