package de.zalriza.android.laborapp.gui;

interface OnStateChangeListener {
	/**
	 * Passes the key of the changed setting together with its new checked state.
	 */
	void onStateChanged( String key, boolean isChecked );
}
