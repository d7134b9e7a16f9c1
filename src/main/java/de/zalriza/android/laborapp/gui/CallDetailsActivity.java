/*
 * Shows the details of one call passed in the start intent under "CALL_DATA": type icon, title,
 * and an info text built from duration or repeat count, port and number. Below, a list adapter
 * shows contact entries whose clicks are routed back here. A number entry opens calling, and a
 * path entry starts one download task, either voicemail playback or fax viewing, kept in
 * currentTask. onPause hands any such task its completion handler.
 */
package de.zalriza.android.laborapp.gui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;
import de.zalriza.android.laborapp.audio.CallNumberClickListener;
import de.zalriza.android.tr064.model.Call;
import de.zalriza.android.tr064.model.CallType;
import de.zalriza.android.tr064.model.ContactEntry;
import de.zalriza.android.tr064.model.ContactNumber;
import de.zalriza.android.tr064.model.ContactPath;

public class CallDetailsActivity extends Activity {

	ListView listView = null;
	Call call = null;
	/**
	 * Set once in onCreate and read on each path click to choose the download task.
	 */
	boolean playAvailable = false;
	boolean faxAvailable = false;
	
	/**
	 * While set, a path click starts nothing new; it only calls onDownloadComplete if the task is
	 * a playback task.
	 */
	DownloadTask currentTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllog_details);
		ActivityThemeHelper.applyTitle(this);
		
		Intent startIntent = getIntent();
		call = startIntent.getParcelableExtra("CALL_DATA");
		
		// Playback or fax is offered only for calls with a download path, and voicemail wins over
		// fax.
		if( !TextUtils.isEmpty(call.getPath()) ) {
			
			if( call.isTam() ) {
				playAvailable = true;
				
			} else if ( call.isFax() ) {
				
				try {
					// fax is only available if some app can show PDF files
					Intent i = new Intent(Intent.ACTION_VIEW);
					// This URI only probes for an app that handles PDFs; nothing is read from it.
					i.setDataAndType(Uri.parse("file:///fax.pdf"), "application/pdf");
					faxAvailable = ( i.resolveActivity(getPackageManager()) != null );
					
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		ImageView image = (ImageView)findViewById(R.id.TypeIcon);
		image.setImageDrawable(call.getTypeIcon(this));
		
		TextView text = (TextView)findViewById(R.id.CallLogEntryTitle);
		text.setText(call.getTitle(this));
		
		String textOutput = call.getInfoText(this.getBaseContext());
		// Missed and rejected calls have no talk time, so they show the count instead, and only
		// above one, e.g. three missed calls add the count text.
		if( call.getType() != CallType.MISSED && call.getType() != CallType.REJECTED ) {
			if( call.getDuration() > 0 )
				textOutput += "\n" + call.getDurationText(this.getBaseContext());
		
		} else {
			
			if( call.getCount() > 1 ) {
				textOutput += "\n" + call.getCountText(this.getBaseContext());
			}
		}
		
		String portName = null;
		// The extra CALL_IGNORE_PORTS leaves the port out, so only the number is appended.
		if( !startIntent.getBooleanExtra("CALL_IGNORE_PORTS",false) ) {
			portName = call.getPort().getDisplayName(this);
		}
		String phoneString = call.getNumberText();
		
		// With port "Phone 1" and number "123" this appends "Phone 1: 123" on a new line; with no
		// port, just "123".
		if( !TextUtils.isEmpty(portName) ) {
			textOutput += "\n" + portName;
			if( phoneString.length() > 0 )
				textOutput += ": " + phoneString;
			
		} else if( !TextUtils.isEmpty(phoneString) ) {
			textOutput += "\n" + phoneString;
		}
		
		text = (TextView)findViewById(R.id.CallLogEntryInfo);
		text.setText(textOutput);
		
		listView = (ListView)findViewById(R.id.ContactNumbers);
		listView.setSelector(R.drawable.list_selector_background);
		listView.setOnItemClickListener( new CallDetailsItemClickListener(this) );
		
		// Long-click call options are only wired on Honeycomb and later.
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ) {
			listView.setOnItemLongClickListener( new CallDetailsItemLongClickListener(this) );
		}
		
		listView.setAdapter( new CallDetailsListAdapter(this) );
	}
	 
	@Override
	protected void onPause() {
		super.onPause();
		
		if( currentTask != null ) {
			// Leaving the screen finishes any running download through the task's own completion
			// handler.
			currentTask.onDownloadComplete();
		}
	}
	
	final void onContactItemClick(ListView l, View v, int position, long id) {
		ContactEntry item = (ContactEntry)l.getItemAtPosition(position);
		
		if( item != null ) {
			// Exact class comparison, so subclasses match neither branch; this click dials the
			// call's partner number, not the entry's value.
			if( ContactNumber.class.equals(item.getClass()) ) {
				new CallNumberClickListener(call.getPartnerNumber()).onClick(v);
				
			} else if( ContactPath.class.equals(item.getClass()) ) {
				
				if( currentTask == null ) {
					
					if( playAvailable ) {
						currentTask = (DownloadTask)new TamPlaybackTask(this).execute( call.getPath() );
						
					} else if ( faxAvailable ) {
						
						currentTask = (DownloadTask)new CallDetailsFaxTask(this).execute( call.getPath() );
					}
				
				} else {
					
					if( currentTask.getClass().equals(TamPlaybackTask.class) ) {
						currentTask.onDownloadComplete();
					}
				}
			}
		}
	}
	
	final boolean onContactItemLongClick(ListView l, View v, int position, long id) {
		boolean result = false;
		ContactEntry item = (ContactEntry)l.getItemAtPosition(position);
		
		if( item != null ) {
			if( ContactNumber.class.equals( item.getClass() ) ) {
				// Unlike a short click, this uses the clicked entry's own number.
				new CallNumberClickListener( item.getValue() ).showCallOptions(v);
				result = true;
			}
		}
		
		return result;
	}
	
	final void setPlaybackState(PlaybackState state) {
		// Views may only be changed on the UI thread, so this can be called from any thread.
		runOnUiThread( new TamIconUpdater(this, state) );
	}
}
