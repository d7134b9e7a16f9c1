/*
 * Loads the call log from the box on a background thread and hands it to the activity on the UI
 * thread. doInBackground delegates to loadCallLog, which stores any exception in error and asks
 * the bound service to reconnect after an I/O failure. onPostExecute delegates to deliverCallLog,
 * which uses that error to choose an SSL or transfer message for onCallLogFailed, or calls
 * onCallLogLoaded on success.
 */
package de.zalriza.android.laborapp.gui;

import android.os.AsyncTask;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.service.BoxServiceApi;
import de.zalriza.android.tr064.error.SslException;
import de.zalriza.android.tr064.model.CallLog;

import java.io.IOException;

/**
 * Wrapper-Klasse fuer einen AsyncTask, der das Laden
 * der Anrufliste (von einer TR-064-Box) in den
 * Hintergrund verlagert.
 */
class CallLogLoadTask extends AsyncTask<Integer, Void, CallLog> {
	final CallLogActivity activity;
	private Exception error = null;
	
	CallLogLoadTask(CallLogActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected CallLog doInBackground(Integer... maxEntries) {
		return loadCallLog(maxEntries);
	}
	
	@Override
	protected void onPostExecute(CallLog fetchedCallLog) {
		deliverCallLog(fetchedCallLog);
	}
	
	protected CallLog loadCallLog(Integer... maxEntries) {
		CallLog fetchedCallLog = null;
		try {
			// Only the first argument is used, so execute needs at least one maximum.
			fetchedCallLog = this.activity.connection.getCallLog(activity, maxEntries[0]);
		} catch (Exception e) {
			error = e;
			e.printStackTrace();
			// IOException and its subclasses count as I/O failures; the service binder may be null
			// when the service isn't bound, and then no reconnect is tried.
			if (IOException.class.isAssignableFrom(e.getClass())) {
				BoxServiceApi service = this.activity.serviceConnection.getBinder();
				if (service != null) {
					service.reconnect();
				}
			}
		}
		return fetchedCallLog;
	}
	
	protected void deliverCallLog(CallLog fetchedCallLog) {
		super.onPostExecute(fetchedCallLog);
		
		if (fetchedCallLog == null) {
			if (SslException.isSslError(error)) {
				this.activity.onCallLogFailed(this, SslException.describeError(activity, error));
			} else {
				this.activity.onCallLogFailed(this, activity.getString(R.string.soap_tranfer_failed));	
			}
		} else {
			this.activity.onCallLogLoaded(this, fetchedCallLog);
		}
	}
}
