/*
 * Looks up a call-log row's child views once, at construction, and keeps them in public fields
 * together with the row's call data. Later code can then reach them without searching the view
 * again.
 */
package de.zalriza.android.laborapp.gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;

/**
 * Holds a row's views plus the number, call type, name and date that onClick reads back. Before
 * the first bind, callType is -1 and date is 0.
 */
class RecentCallViewHolder
{
    /**
     * The row view must contain Progress, TypeIcon and the four CallLogEntry text views; without a
     * Progress view the constructor throws.
     */
    public RecentCallViewHolder(RecentCallsView callsView, View view)
    {
        super();
        owner = callsView;

        number = null;

        callType = -1;
        name = null;
        date = 0L;

        // The progress indicator is never shown for call log rows.
        view.findViewById(R.id.Progress).setVisibility(View.GONE);
        icon = (ImageView)view.findViewById(R.id.TypeIcon);
        nameView = (TextView)view.findViewById(R.id.CallLogEntryName);
        labelView = (TextView)view.findViewById(R.id.CallLogEntryNumberLabel);
        numberView = (TextView)view.findViewById(R.id.CallLogEntryNumber);
        infoView = (TextView)view.findViewById(R.id.CallLogEntryInfo);
    }

    public ImageView icon;
    public TextView nameView;
    public TextView labelView;
    public TextView numberView;
    public TextView infoView;
    public String number;
    public int callType;
    public String name;
    public long date;
    /**
     * The list view this row belongs to, fixed for the holder's lifetime.
     */
    final RecentCallsView owner;
}
