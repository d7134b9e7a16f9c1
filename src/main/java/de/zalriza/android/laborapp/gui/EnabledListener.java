/*
 * Receives the enabled flag that a TAM preference refresh derives: PreferenceRefresh passes
 * whether several TAMs are enabled.
 */
package de.zalriza.android.laborapp.gui;

public interface EnabledListener {
	public void onEnabledChanged( boolean enabled );
}
