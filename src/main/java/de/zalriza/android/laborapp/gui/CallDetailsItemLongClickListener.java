/*
 * Forwards each long click on a list item to the activity's onContactItemLongClick, casting the
 * adapter view to ListView; the returned boolean tells Android whether the long click was
 * consumed.
 */
package de.zalriza.android.laborapp.gui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class CallDetailsItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {

	CallDetailsItemLongClickListener(CallDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
		return this.activity.onContactItemLongClick((ListView)adapterView, view, position, id);
	}

	final CallDetailsActivity activity;
}
