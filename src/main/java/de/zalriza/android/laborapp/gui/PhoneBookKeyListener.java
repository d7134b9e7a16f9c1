/*
 * Turns a D-pad center press into a click on the list's currently selected row.
 */
package de.zalriza.android.laborapp.gui;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

class PhoneBookKeyListener implements OnKeyListener {
	
final PhoneBookActivity activity;

PhoneBookKeyListener(PhoneBookActivity activity) {
	this.activity=activity;
}

public boolean onKey(View v, int keyCode, KeyEvent event) {
	
	if (keyCode==KeyEvent.KEYCODE_DPAD_CENTER) {
		
		View selected=activity.listView.getSelectedView();
		
		if (selected!=null) {
			
			return selected.performClick();
			
		}
	}
	
	// Other keys, or a press with no selected row, return false so default key handling continues.
	return false;
}

}
