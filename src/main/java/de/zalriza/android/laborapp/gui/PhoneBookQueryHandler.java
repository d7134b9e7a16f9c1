/*
 * Receives the result of an asynchronous contacts query and hands the cursor to the phone book
 * list's contact adapter. The activity is held weakly, so a pending query does not keep it
 * reachable. Whenever there is nowhere to put the cursor, it is closed here.
 */
package de.zalriza.android.laborapp.gui;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.widget.ListAdapter;

import java.lang.ref.WeakReference;

final class PhoneBookQueryHandler extends AsyncQueryHandler {
    private final WeakReference activityRef;

    public PhoneBookQueryHandler(PhoneBookActivity activity) {
        super(activity.getContentResolver());
        activityRef = new WeakReference(activity);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        final PhoneBookActivity activity=(PhoneBookActivity) activityRef.get();

        if (activity==null || activity.isFinishing()) {
            // the activity is gone or finishing
            cursor.close();
        } else {
        	final ListAdapter adapter = activity.listView.getAdapter();
        	
	        // The class must match exactly; another adapter type, or a subclass of
	        // PhoneBookContactAdapter, also leads to the cursor being closed.
	        if (adapter==null || !adapter.getClass().equals(PhoneBookContactAdapter.class)) {
	        	//no adapter, no cursor
	        	cursor.close();
	        }
	        else {
	        	final PhoneBookContactAdapter ad=(PhoneBookContactAdapter) adapter;
	        	
	        	// The suppression is lifted before the cursor is installed, so an empty result now
	        	// reports as empty.
	        	ad.setSuppressEmpty(false);
	            ad.changeCursor(cursor);
	        }
	    }
    }
}
