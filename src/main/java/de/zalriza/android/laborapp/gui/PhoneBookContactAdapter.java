package de.zalriza.android.laborapp.gui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ContactExporter;
import de.zalriza.android.laborapp.audio.ContactRecord;

class PhoneBookContactAdapter extends ResourceCursorAdapter {
	
	private boolean suppressEmpty=true;
	final PhoneBookActivity activity;

public PhoneBookContactAdapter(PhoneBookActivity activity, Context context) {
	// Starts without a cursor and without automatic requery. The cursor arrives later through
	// changeCursor.
	super(context, R.layout.t_contactlistitem,
			null,
			false);
	this.activity=activity;
}

/**
 * Defines whether the adapter should suppress the 'empty' state
 * until this flag has been set manually again.
 * The adapter starts without a cursor, so the 'empty' state
 * is suppressed until the query result has arrived.
 * 
 * @param suppress new empty flag value.
 */
public void setSuppressEmpty(boolean suppress) {
	suppressEmpty=suppress;
}

/**
 * Returns whether the adapter will suppress
 * the 'empty' state.
 */
public boolean getSuppressEmpty() { return suppressEmpty; }

@Override
protected void onContentChanged() {
	// A content change rebuilds the list through the activity; the cursor is not requeried here.
	activity.refreshList();
}

@Override
public boolean isEmpty() {
	// While empty is suppressed, the adapter never reports empty, so the empty view stays hidden
	// until the query result arrives.
	return (suppressEmpty ? false : super.isEmpty());
}

@Override
public View newView(Context context, Cursor cur, ViewGroup parent) {
	final View view=super.newView(context, cur, parent);
	final ContactViewHolder holder=new ContactViewHolder(activity, view);
	view.setTag(holder);
	return view;
}

@Override
public void bindView(View view, Context context, Cursor cursor) {
	final ContactViewHolder holder=(ContactViewHolder) view.getTag();
	final ContactRecord rec=ContactExporter.getInstance().readBasicContact(activity, cursor);
	// number holds the contact lookup URI, not a phone number.
	holder.lookupUri=rec.lookupUri.toString();
	
	// An empty display name shows the "unknown" text instead.
	if (rec.getDisplayName().length()>0) {
		holder.nameView.setText(rec.getDisplayName());
	}
	else {
		holder.nameView.setText(R.string.unknown);
	}
}

}
