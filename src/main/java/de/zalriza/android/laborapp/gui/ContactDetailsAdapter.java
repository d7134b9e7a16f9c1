/*
 * Fills the contact details list with a contact's phone and e-mail entries, each shown as an
 * action line and a target. The action line comes from a string template filled with the entry's
 * label. addEntries filters a mixed collection down to ContactEntry items, and bindView sends each
 * item to buildContactView, which picks the layout by the entry's exact class.
 */
package de.zalriza.android.laborapp.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.tr064.model.ContactEmail;
import de.zalriza.android.tr064.model.ContactEntry;
import de.zalrefen.adapter.ItemListAdapter;

import java.util.Collection;

public class ContactDetailsAdapter extends ItemListAdapter {
	final ContactDetailsActivity activity;

	@Override
	public View bindView(Object data, View reuse, ViewGroup root) {
		return buildContactView((ContactEntry)data, reuse, root);
	}
	
	public ContactDetailsAdapter(ContactDetailsActivity activity) {
		super();
		this.activity = activity;
	}
	
	public void addEntries(Collection<?> entries) {
		for (Object entry : entries) {
			// Items that are neither ContactEntry nor a subclass of it are dropped without notice.
			if (ContactEntry.class.isAssignableFrom(entry.getClass())) {
				super.addItem((ContactEntry)entry);
			}
		}
	}
	
	public View buildContactView(ContactEntry entry, View view, ViewGroup root) {
		String actionTemplate;
		
		if (entry.getClass().equals(ContactEmail.class)) {
			// A recycled view is reused only if its tag is the Class object it was inflated for,
			// so an e-mail row never serves a number row or the reverse.
			if (view == null || !ContactEmail.class.equals(view.getTag())) {
				view = View.inflate(this.activity, R.layout.t_contactemaillistitem, null);
				view.setTag(entry.getClass());
			}
			actionTemplate = this.activity.getResources().getString(R.string.contact_details_emailX);
		} else {
			if (view == null || !ContactEntry.class.equals(view.getTag())) {
				view = View.inflate(this.activity, R.layout.t_contactnumberlistitem, null);
				view.setTag(ContactEntry.class);
			}
			actionTemplate = this.activity.getResources().getString(R.string.contact_details_callX);
		}
		((TextView)view.findViewById(R.id.Action)).setText(String.format(actionTemplate, entry.getLabel(this.activity.getBaseContext())));
		((TextView)view.findViewById(R.id.Target)).setText(entry.getTarget());
		
		return view;
	}
}
