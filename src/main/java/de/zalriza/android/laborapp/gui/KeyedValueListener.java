/*
 * Receives a value read asynchronously for a box. When the value comes from the box this listener
 * was built for, matched by UDN, it posts a KeyedValueRunnable to the activity's UI thread to
 * compare it with the number being shown.
 */
package de.zalriza.android.laborapp.gui;

import de.zalriza.android.laborapp.boxes.BoxInfo;

class KeyedValueListener implements ResultCallback {
	
	private final String shownNumber;
	private final BoxInfo box;
	final OpenWebActivity activity;

KeyedValueListener(OpenWebActivity activity, BoxInfo box, String shownNumber) {
	this.activity = activity;
	this.box = box;
	this.shownNumber = shownNumber;
}

/**
 * Data that is not a String throws ClassCastException here.
 */
public void onSuccess(String udn, Object data) {
	//we use the overloaded method instead
	
	handleValue(udn, (String) data);
	
}

public void onError(Exception e) {
	
}

public void handleValue(String udn, String value) {
	
	// Values reported for any other box are dropped.
	if (box.getUdn().equals(udn)) {
		activity.runOnUiThread(new KeyedValueRunnable(this, value, shownNumber));
	}
	
}

}
