/*
 * Keeps the mic volume preference's current value in step with its seek bar and shows that value
 * in a label using the preference's summary format.
 */
package de.zalriza.android.laborapp.gui;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

class ProgressLabelListener implements OnSeekBarChangeListener {
	
	private final TextView label;
	final MicVolumePreference owner;
	
ProgressLabelListener(MicVolumePreference micVolumePreference, TextView label) {
	
	owner=micVolumePreference;
	
	this.label=label;
	
}

public void onProgressChanged(SeekBar seekBar, int progress,
		boolean fromUser) {
	
	// each step of the bar is worth 50, starting at 50
	owner.currentValue=progress*50+50;
	
	label.setText(String.format(owner.summaryFormat, owner.currentValue));
	
}

/**
 * Touch start and stop need no action; the value is updated on every progress change.
 */
public void onStartTrackingTouch(SeekBar seekBar) {
	
}

public void onStopTrackingTouch(SeekBar seekBar) {
	
}
}
