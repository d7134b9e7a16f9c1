/*
 * Asks BoxApi for the phone count and then fetches each client's info by index, from 0 to count-1,
 * in order. It hands the array, or the first exception, to BoxApi.syncQueue.
 */
package de.zalriza.android.laborapp.checker;

import android.content.Context;

import de.zalriza.android.tr064.model.VoIPClientInfo;

/**
 * Loads all VoIP clients of the box and delivers them, or the exception, to the sync queue.
 */
class SyncRunner implements Runnable {

	final BoxApi owner;
	private final Context context;

	SyncRunner(BoxApi owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void run() {
		VoIPClientInfo[] infos = null;
		Exception error = null;
		try {
			int count = owner.getPhoneCount(context);
			infos = new VoIPClientInfo[count];
			for (int i = 0; i < count; i++) {
				infos[i] = owner.getVoIPClientInfo(context, i);
			}
		} catch (Exception ex) {
			// Any failure discards the partly filled array, so listeners get either a full array
			// or an error, never both.
			infos = null;
			error = ex;
		}
		BoxApi.syncQueue.deliver(infos, error);
	}
}
