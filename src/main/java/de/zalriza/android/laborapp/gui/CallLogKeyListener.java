/*
 * Turns a center D-pad press into a click on the selected row of one section's list, so that row's
 * own click handling runs.
 */
package de.zalriza.android.laborapp.gui;

import android.view.KeyEvent;
import android.view.View;

class CallLogKeyListener implements View.OnKeyListener {
	final CallLogActivity activity;
	private final CallLogSection section;
	
	CallLogKeyListener(CallLogActivity activity, CallLogSection section) {
		this.activity = activity;
		this.section = section;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// Mittlere D-Pad-Taste klickt den ausgewaehlten Eintrag:
			View selected = this.section.listView.getSelectedView();
			if (selected != null) {
				return selected.performClick();
			}
		}
		// Any other key, or a center press with no selected row, returns false so the view handles
		// the event as usual.
		return false;
	}
}
