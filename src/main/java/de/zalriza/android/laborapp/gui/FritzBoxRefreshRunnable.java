/*
 * Calls the activity's refreshItems when run, so a list refresh can be posted as a Runnable to the
 * thread that should run it.
 */
package de.zalriza.android.laborapp.gui;

/**
 * Diese Klasse ruft {@code refreshItems()} der Activity auf.
 */
class FritzBoxRefreshRunnable implements Runnable {

	final SettingsFritzBoxListener owner;

	FritzBoxRefreshRunnable(SettingsFritzBoxListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.refreshItems();
	}

}
