/*
 * Asks the owning task's activity for a full screen refresh, refreshScreen(true).
 */
package de.zalriza.android.laborapp.gui;

class OpenWebCompleteRunnable implements Runnable {

final OpenWebTask owner;

OpenWebCompleteRunnable(OpenWebTask owner) {
	this.owner = owner;
}

public void run() {
	
	owner.activity.refreshScreen(true);
	
}

}
