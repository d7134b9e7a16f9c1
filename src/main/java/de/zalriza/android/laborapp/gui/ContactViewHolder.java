package de.zalriza.android.laborapp.gui;

import android.view.View;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;

/**
 * Caches a row's name view. number is set by PhoneBookContactAdapter to a lookup URI.
 */
class ContactViewHolder
{
    final PhoneBookActivity activity;
    public String number;
    public TextView nameView;

    public ContactViewHolder(PhoneBookActivity activity, View baseView)
    {
        this.activity = activity;
        number=null;
        nameView=(TextView) baseView.findViewById(R.id.ContactName);
    }
}
