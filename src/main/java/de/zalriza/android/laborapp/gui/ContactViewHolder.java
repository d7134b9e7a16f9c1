/*
 * Holds a list row's name TextView and a lookupUri string that starts as null.
 */
package de.zalriza.android.laborapp.gui;

import android.view.View;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;

/**
 * Caches a row's name view. lookupUri is set by PhoneBookContactAdapter.
 */
class ContactViewHolder
{
    final PhoneBookActivity activity;
    public String lookupUri;
    public TextView nameView;

    public ContactViewHolder(PhoneBookActivity activity, View baseView)
    {
        this.activity = activity;
        lookupUri=null;
        // Looked up once per inflated row, so each rebind skips the view search.
        nameView=(TextView) baseView.findViewById(R.id.ContactName);
    }
}
