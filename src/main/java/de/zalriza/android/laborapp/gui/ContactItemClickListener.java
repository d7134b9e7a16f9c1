/*
 * Passes each tap on a contact detail row to the activity's onContactItemClick, casting the raw
 * AdapterView to ListView so the activity keeps all handling.
 */
package de.zalriza.android.laborapp.gui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

@SuppressWarnings("rawtypes")
class ContactItemClickListener implements AdapterView.OnItemClickListener {
	final ContactDetailsActivity activity;
	
	ContactItemClickListener(ContactDetailsActivity activity) {
		this.activity = activity;
	}
	
	public void onItemClick(AdapterView listView, View view, int position, long id) {
		activity.onContactItemClick((ListView)listView, view, position, id);
	}
}
