/*
 * Passes the stored exception to the activity's onSearchFinished when run, so the report can be
 * queued and handled on whichever thread runs it.
 */
package de.zalriza.android.laborapp.gui;

/**
 * Diese Klasse dient dazu, einen Fehler in der Activity anzuzeigen.
 */
class FritzBoxErrorRunnable implements Runnable {

	final SettingsFritzBoxListener owner;
	private final Exception error;

	FritzBoxErrorRunnable(SettingsFritzBoxListener owner, Exception error) {
		this.owner = owner;
		this.error = error;
	}

	@Override
	public void run() {
		owner.activity.onSearchFinished(error);
	}

}
