/*
 * Passes item clicks from a call log list to the activity's onCallItemClick, casting the raw
 * AdapterView to ListView, so the activity keeps all click handling.
 */
package de.zalriza.android.laborapp.gui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class CallLogItemClickListener implements ListView.OnItemClickListener {
	final CallLogActivity activity;
	
	CallLogItemClickListener(CallLogActivity activity) {
		this.activity = activity;
	}
	
	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void onItemClick(AdapterView listView, View view, int position, long id) {
		this.activity.onCallItemClick((ListView)listView, view, position, id);
	}
}
