/*
 * Renders an activity's box and SIP status indicators from ComSettingsChecker's static state. The
 * constructor looks up the status frame once and makes it visible. Each call to run recomputes the
 * background drawables and text styles and applies them to whichever views were found.
 */
package de.zalriza.android.laborapp.gui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;

public class StatusDisplay implements Runnable {
	private Context context;
	private TextView statusBox			= null;
	private TextView statusSip			= null;
	
	/**
	 * Creates a new instance of {@link StatusDisplay} for a given activity.
	 * @param activity the displaying activity
	 */
	public StatusDisplay(Activity activity){
		this.context = activity;
		View statusFrame = activity.findViewById(R.id.Status);
		// Without the Status frame, both text views stay null and run changes nothing on screen.
		if (statusFrame != null) {
			statusFrame.setVisibility(View.VISIBLE);
			statusBox = (TextView) statusFrame.findViewById(R.id.StatusBox);
			statusSip = (TextView) statusFrame.findViewById(R.id.StatusSip);
		}
	}

	@Override
	/**
	 * Sets the backgrounds and text styles depending on the box and SIP state.
	 */
	public void run() {
		// Defaults are disabled drawables for both, normal text for the box and disabled text for
		// SIP; the branches below override only what differs.
		int boxDrawable = R.drawable.state_box_disabled;
		int sipDrawable = R.drawable.state_sip_disabled;
		int boxStyle = R.style.StatusDisplayTextAppearance;
		int sipStyle = R.style.StatusDisplayTextDisabledAppearance;
		if (ComSettingsChecker.isBoxReady() && !ComSettingsChecker.getState().isPending()) {
			boxDrawable = R.drawable.state_box_available;
			// SIP states 1, 2 and 3 select the away, idle and available drawables with normal
			// text; any other value keeps the SIP indicator disabled.
			switch (ComSettingsChecker.getSipState()) {
			case 1:
				sipStyle = R.style.StatusDisplayTextAppearance;
				sipDrawable = R.drawable.state_sip_away;
				break;
			case 2:
				sipStyle = R.style.StatusDisplayTextAppearance;
				sipDrawable = R.drawable.state_sip_idle;
				break;
			case 3:
				sipStyle = R.style.StatusDisplayTextAppearance;
				sipDrawable = R.drawable.state_sip_available;
				break;
			}
		} else if (ComSettingsChecker.getState().isPending()) {
			// Every pending check lands here, because the first branch excludes it. The box then
			// shows the away drawable with normal text.
			boxDrawable = R.drawable.state_box_away;
		} else {
			boxStyle = R.style.StatusDisplayTextDisabledAppearance;
		}

		if (statusBox != null) {
			statusBox.setBackgroundResource(boxDrawable);
			statusBox.setTextAppearance(context, boxStyle);
		}
		if (statusSip != null) {
			statusSip.setBackgroundResource(sipDrawable);
			statusSip.setTextAppearance(context, sipStyle);
		}
	}
}
