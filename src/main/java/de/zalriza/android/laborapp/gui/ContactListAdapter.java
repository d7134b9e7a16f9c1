package de.zalriza.android.laborapp.gui;

import android.view.View;
import android.view.ViewGroup;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.tr064.model.Contact;
import de.zalrefen.adapter.ItemListAdapter;

import java.util.ArrayList;

class ContactListAdapter extends ItemListAdapter
{
    final PhoneBookActivity activity;

    public ContactListAdapter(PhoneBookActivity activity, ArrayList contacts)
    {
        super();
        this.activity = activity;
        addAllItems(contacts);
    }

    /* (non-Javadoc)
     * @see de.zalrefen.adapter.ItemListAdapter#bindView(java.lang.Object, android.view.View, android.view.ViewGroup)
     */
    
    @Override
    public View bindView(Object item, View v, ViewGroup parent)
    {
        return getContactView((Contact)item, v, parent);
    }

    /**
     * A recycled view reuses the holder stored in its tag, and a new row is inflated without a
     * parent. Only the name is set; lookupUri is left as it was.
     */
    public View getContactView(Contact contact, View v, ViewGroup parent)
    {
        ContactViewHolder holder;
        if (v==null)
        {
            v=View.inflate(activity.getBaseContext(), R.layout.t_contactlistitem, null);

            holder=new ContactViewHolder(activity, v);

            v.setTag(holder);

        }
        else
        {
            holder = (ContactViewHolder)v.getTag();
        }

        holder.nameView.setText(contact.getName());

        return v;
    }
}
