/*
 * Posted by CallLogPollTask through the activity's handler, it makes every section list whose
 * adapter is exactly a CallLogAdapter redraw its rows.
 */
package de.zalriza.android.laborapp.gui;

import android.widget.ListAdapter;

class CallLogRefreshRunnable implements Runnable{
	final CallLogPollTask task;
	
	CallLogRefreshRunnable(CallLogPollTask task) {
		this.task = task;
	}
	
	public void run() {
		for (CallLogSection section : this.task.activity.sections) {
			ListAdapter adapter = section.listView.getAdapter();
			if (adapter != null && CallLogAdapter.class.equals(adapter.getClass())) {
				((CallLogAdapter)adapter).notifyDataSetChanged();
			}
		}
	}
}
