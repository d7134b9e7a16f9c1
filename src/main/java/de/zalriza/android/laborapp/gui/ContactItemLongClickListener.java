/*
 * Passes long presses on contact detail rows to the activity's onContactItemLongClick and returns
 * its result, which tells the list whether the press was consumed.
 */
package de.zalriza.android.laborapp.gui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class ContactItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ContactDetailsActivity activity;
	
	ContactItemLongClickListener(ContactDetailsActivity activity) {
		this.activity = activity;
	}
	public boolean onItemLongClick(AdapterView listView, View view, int position, long id) {
		return this.activity.onContactItemLongClick((ListView)listView, view, position, id);
	}
}
