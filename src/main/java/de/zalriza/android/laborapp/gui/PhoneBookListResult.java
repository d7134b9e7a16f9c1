/*
 * Carries the phone book ids and their optional names from the list loader; both fields start as
 * null.
 */
package de.zalriza.android.laborapp.gui;

public class PhoneBookListResult {
	
	final PhoneBookListLoader owner;

	String[] ids;
	String[] names;

	public PhoneBookListResult(PhoneBookListLoader loader) {
		owner = loader;
		ids=null;
		names=null;
	}

}
