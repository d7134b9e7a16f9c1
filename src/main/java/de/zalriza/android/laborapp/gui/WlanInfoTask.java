package de.zalriza.android.laborapp.gui;

import android.os.AsyncTask;

import de.zalriza.android.tr064.model.WLANInfo;

/**
 * Laedt die WLAN-Informationen der Box im Hintergrund
 * und uebermittelt das Ergebnis ins UI.
 */
class WlanInfoTask extends AsyncTask<Void, Void, WLANInfo> {
	final WlanTesterActivity activity;
	
	WlanInfoTask(WlanTesterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected WLANInfo doInBackground(Void... params) {
		
		// Versuchen, die WLAN-Infos der Box ab zu fragen:
		WLANInfo fetchedWlanInfo = null;
		// Any exception leaves the result null, and deliverWlanInfo then reports the load as
		// failed.
		try {
			fetchedWlanInfo = activity.client.getWlanInfo(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fetchedWlanInfo;
	}
	
	@Override
	protected void onPostExecute(WLANInfo fetchedInfo) {
		deliverWlanInfo(fetchedInfo);
	}
	
	/**
	 * This runs on the UI thread. A null result means the fetch threw or returned nothing.
	 */
	protected void deliverWlanInfo(WLANInfo fetchedInfo) {
		super.onPostExecute(fetchedInfo);
		
		if (fetchedInfo == null) {
			activity.onScanFailed(this);
		} else {
			activity.onScanSucceeded(this, fetchedInfo);
		}
	}
}
