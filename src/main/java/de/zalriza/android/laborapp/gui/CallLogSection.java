package de.zalriza.android.laborapp.gui;

import android.widget.ListView;

import de.zalriza.android.tr064.model.CallType;

/**
 * Interne Kapselklasse fuer die Adaptierten ListView-Objekte
 * (Reiter innerhalb der Anrufliste)
 */
class CallLogSection {
	public ListView listView;
	public CallType type;
	public int index;
	final CallLogActivity activity;
	
	public CallLogSection(CallLogActivity activity, CallType type, int index) {
		this.activity = activity;
		// listView starts null and must be set before the refresh runnable or key listener
		// dereference it.
		this.listView = null;
		this.type = type;
		this.index = index;
	}
}
