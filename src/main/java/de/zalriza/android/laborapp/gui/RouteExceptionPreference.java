/*
 * One number in the exceptions list, shown as its title. Clicking it stores that number as the
 * activity's editItem and opens dialog 2, whose buttons then edit, clear or cancel.
 */
package de.zalriza.android.laborapp.gui;

import android.content.Context;
import android.preference.Preference;

/**
 * Die Klasse dieses Knotens der Preferencesliste entspricht Nummerneintraegen in der Ausnahmeliste.
 */
class RouteExceptionPreference extends Preference {

	final SettingsRouteExceptionsActivity activity;

	/**
	 * Konstruktor.
	 * 
	 * @param activity
	 *            die aktuelle Activity.
	 * @param context
	 *            der aktuelle Kontext.
	 * @param title
	 *            der Knoten-Titel.
	 */
	public RouteExceptionPreference(SettingsRouteExceptionsActivity activity, Context context, String title) {
		super(context);
		this.activity = activity;
		setTitle(title);
	}

	/* Ermittelt den Text der Listeneinheit.
	 * 
	 * @return der Text der Listeneinheit.
	 */
	public String getTitleText() {
		// The constructor stores the number as the title, so this returns that text unchanged.
		return getTitle().toString();
	}

	@Override
	protected void onClick() {
		// editItem is set before showDialog, so it is already in place when dialog 2 is built and
		// its buttons act.
		activity.editItem = getTitleText();
		activity.showDialog(2);
	}

}
