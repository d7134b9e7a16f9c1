/*
 * Delivers the result of an asynchronous recent-calls query to the view's adapter, holding the
 * view weakly. The cursor is closed instead when the view is gone, when its context is not an
 * Activity, or when that activity is finishing.
 */
package de.zalriza.android.laborapp.gui;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.database.Cursor;

import java.lang.ref.WeakReference;

final class RecentCallsQueryHandler extends AsyncQueryHandler {
    private final WeakReference viewRef;

    public RecentCallsQueryHandler(RecentCallsView view) {
        super(view.getContext().getContentResolver());
        viewRef = new WeakReference(view);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        final RecentCallsView view=(RecentCallsView) viewRef.get();

        // A view whose context is not itself an Activity never receives a cursor.
        if (view==null || !Activity.class.isAssignableFrom(view.getContext().getClass())
        ||    ((Activity)view.getContext()).isFinishing()) {
            // the view or its activity is gone or finishing
            cursor.close();
        } else {
        	final RecentCallsAdapter adapter = view.adapter;

	        	// The forced non-empty state ends before the cursor is installed, so an empty
	        	// result can show as empty.
	        	adapter.setForceNonEmpty(false);
	            adapter.changeCursor(cursor);
	        }
    }
}
