/*
 * Runs on the UI thread and asks the activity for a partial refresh, refreshScreen(false), only
 * when the received value differs from the shown one.
 */
package de.zalriza.android.laborapp.gui;

class KeyedValueRunnable implements Runnable {

private final String expected;
private final String value;
final KeyedValueListener owner;

KeyedValueRunnable(KeyedValueListener keyedValueListener, String value, String expected) {
	this.owner = keyedValueListener;
	this.value = value;
	this.expected = expected;
}

public void run() {
	
	if (!value.equals(expected)) {
		owner.activity.refreshScreen(false);
	}
	
}

}
