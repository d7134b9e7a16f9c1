/*
 * Forwards list item clicks to the CallDetailsActivity it was built with, passing the parent cast
 * to ListView together with the item view, position and id.
 */
package de.zalriza.android.laborapp.gui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

    class CallDetailsItemClickListener
        implements AdapterView.OnItemClickListener
    {
        final CallDetailsActivity activity;

        CallDetailsItemClickListener(CallDetailsActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View item, int position, long id)
        {
            // The cast assumes the listener is attached only to a ListView; any other AdapterView
            // fails here with a ClassCastException.
            this.activity.onContactItemClick((ListView)parent, item, position, id);
        }
    }
