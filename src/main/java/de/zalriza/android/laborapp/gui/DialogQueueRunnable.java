/*
 * Advances the activity's queue of pending dialog intents after a dialog ends. It drops the head,
 * and for types 1 and 3 it also drops every other queued request of that type. The next remaining
 * request becomes the activity's intent and its DIALOG extra is shown; with none left, the
 * activity finishes.
 */
package de.zalriza.android.laborapp.gui;

import android.content.Intent;

class DialogQueueRunnable implements Runnable {
	
	final DialogActivity activity;
	private final int dialogType;

	DialogQueueRunnable(DialogActivity activity, int dialogType) {
		this.activity = activity;
		this.dialogType = dialogType;
	}
	
	public void run() {
		// Der Intent-Parameter-Teil vom Dialog wurde ja gerade aufgebraucht:
		if (!activity.intentQueue.isEmpty()) {
			activity.intentQueue.remove(0);
		}
		// Manche Dialogtypen muessen jetzt noch etwas aufraeumen:
		switch (dialogType) {
			case 1:
			case 3: {
				// Entferne saemtliche weiteren wartenden Dialoge gleichen Typs:
				for (int i=activity.intentQueue.size()-1; i>=0; i--) {
					Intent pendingRequest = activity.intentQueue.get(i);
					if (pendingRequest.getIntExtra("de.zalriza.android.laborapp.gui.DialogActivity.DIALOG", 0) == dialogType) {
						activity.intentQueue.remove(i);
					}
				}
				break;
			}
		}
		if (!activity.intentQueue.isEmpty()) {
			Intent bufferedRequest = activity.intentQueue.get(0);
			
			activity.setIntent(bufferedRequest);
			activity.showDialog(bufferedRequest.getIntExtra("de.zalriza.android.laborapp.gui.DialogActivity.DIALOG", 0));
		} else {
			activity.finish();
		}
	}
}
