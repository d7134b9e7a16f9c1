/*
 * Forwards list item clicks to the activity's handleItemClick and passes the position and id
 * through unchanged.
 */
package de.zalriza.android.laborapp.gui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

class PhoneBookItemClickListener implements OnItemClickListener
{
    final PhoneBookActivity activity;

  PhoneBookItemClickListener(PhoneBookActivity activity)
  {
    this.activity = activity;
  }

/* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> parentView, View clickedView,
            int position, long id)
    {
        // The cast assumes this listener is attached only to a ListView; on any other AdapterView
        // it throws ClassCastException.
        activity.handleItemClick((ListView) parentView, clickedView, position, id);
    }
}
