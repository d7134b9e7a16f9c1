package de.zalriza.android.laborapp.gui;

interface OnStateChangeListener {
	/**
	 * Passes the UDN of the box together with its new state.
	 */
	void onStateChanged( String udn, boolean enabled );
}
