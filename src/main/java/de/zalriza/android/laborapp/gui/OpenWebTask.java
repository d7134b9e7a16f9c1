/*
 * Service-connection client that sends a full-refresh request to the activity's UI thread on every
 * connection state change, whichever thread reports it.
 */
package de.zalriza.android.laborapp.gui;

import de.zalriza.android.laborapp.service.ServiceConnectionClient;

class OpenWebTask extends ServiceConnectionClient {

final OpenWebActivity activity;

OpenWebTask(OpenWebActivity a) {
	activity=a;
}

public void onStateChanged() {
	
	activity.runOnUiThread(new OpenWebCompleteRunnable(this));
}


}
