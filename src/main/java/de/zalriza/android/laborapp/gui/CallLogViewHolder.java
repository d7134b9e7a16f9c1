/*
 * Keeps references to the sub-views of one call log row, so a CallLogAdapter can fill the row
 * without repeated findViewById lookups.
 */
package de.zalriza.android.laborapp.gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;

class CallLogViewHolder {
	final CallLogAdapter adapter;
	
	public View contentView;
	public View progressView;
	public ImageView typeIcon;
	public TextView  nameView;
	public TextView  numberView;
	public TextView  infoView;
	
	public CallLogViewHolder(CallLogAdapter adapter, View view) {
		this.adapter = adapter;
		
		// The number label view is hidden once, when the holder is created, and no field keeps a
		// reference to it.
		view.findViewById(R.id.CallLogEntryNumberLabel).setVisibility(View.GONE);
		
		this.contentView = view.findViewById(R.id.Content);
    	this.progressView = view.findViewById(R.id.Progress);
		
        this.typeIcon = (ImageView)view.findViewById(R.id.TypeIcon);
        this.nameView = (TextView)view.findViewById(R.id.CallLogEntryName);
        this.numberView = (TextView)view.findViewById(R.id.CallLogEntryNumber);
        this.infoView = (TextView)view.findViewById(R.id.CallLogEntryInfo);
	}
}
