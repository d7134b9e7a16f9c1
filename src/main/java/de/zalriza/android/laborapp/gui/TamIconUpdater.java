/*
 * Updates the action icon on the first visible list row whose tag is the ContactPath class. While
 * playback is loading it shows a progress view; otherwise it shows a play, stop or fax icon.
 */
package de.zalriza.android.laborapp.gui;

import android.view.View;
import android.widget.ImageView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.tr064.model.ContactPath;

class TamIconUpdater implements Runnable {
	
	private final PlaybackState state;
	final CallDetailsActivity activity;

TamIconUpdater(CallDetailsActivity activity, PlaybackState state) {
	this.activity=activity;
	this.state=state;
}

public void run() {
	final int ressource;
	
	if (activity.playAvailable) {
		// Any state other than IDLE selects the stop icon, but LOADING shows the progress view
		// instead.
		ressource=(state==PlaybackState.IDLE ? R.drawable.tam_play : R.drawable.tam_stop);
	}
	else if (activity.faxAvailable) {
		ressource=R.drawable.call_incoming_fax;
	}
	else
		return;
	
	for (int i=0;i<activity.listView.getChildCount();++i) {
		final View childView=activity.listView.getChildAt(i);
		final Object tag=childView.getTag();
		// The tag is compared with the ContactPath class object itself, not checked as an
		// instance.
		if (ContactPath.class.equals(tag)) {
			final ImageView img=(ImageView) childView.findViewById(R.id.ActionIcon);
			
			final View progress=childView.findViewById(R.id.Progress);
			//toggle between image and progress symbol
			
			if (state==PlaybackState.LOADING) {
				img.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.VISIBLE);
			}
			else {
				img.setImageResource(ressource);
				img.setVisibility(View.VISIBLE);
				progress.setVisibility(View.INVISIBLE);
			}
			// Only the first matching row is updated.
			break;
		}
	}
	
}

}
