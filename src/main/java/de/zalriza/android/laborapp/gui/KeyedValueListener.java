package de.zalriza.android.laborapp.gui;

import de.zalriza.android.laborapp.boxes.BoxInfo;

class KeyedValueListener implements ResultCallback {
	
	private final String key;
	private final BoxInfo source;
	final OpenWebActivity activity;

KeyedValueListener(OpenWebActivity a, BoxInfo b, String c) {
	activity = a;
	source = b;
	key = c;
}

/**
 * data must be a String, otherwise the cast throws.
 */
public void onSuccess(String udn, Object data) {
	//we use the overloaded method instead
	
	handleValue(udn, (String) data);
	
}

/**
 * Errors are ignored, so nothing is refreshed.
 */
public void onError(Exception e) {
	
}

public void handleValue(String udn, String value) {
	
	// Values from other boxes are dropped.
	if (source.getUdn().equals(udn)) {
		activity.runOnUiThread(new KeyedValueRunnable(this, value, key));
	}
	
}

}
