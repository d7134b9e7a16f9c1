/*
 * Runnable posted to a TamPreference's handler that copies the shared TamState into the preference
 * on the handler's thread. It sets the summary, entries and entry values from the state, or an
 * empty summary and the default entry when no box id is stored. It then reports the multiple-TAM
 * flag, read under the lock, to the preference's enabled listener.
 */
package de.zalriza.android.laborapp.gui;

class PreferenceRefresh implements Runnable {
	final TamPreference preference;
	
	PreferenceRefresh( TamPreference preference ) {
		this.preference = preference;
	}
	
	@Override
	public void run() {
		boolean multipleTams = false;
		synchronized( TamPreference.tamState ) {
			if( TamPreference.tamState.hasBoxId() ) {
				multipleTams = TamPreference.tamState.multipleTams;
				preference.setSummary( TamPreference.tamState.selectedNumber );
				preference.superSetEntries( TamPreference.tamState.buildEntries( preference.getContext() ) );
				preference.superSetEntryValues( TamPreference.tamState.buildEntryValues( preference.getContext() ) );
				
			} else {
				preference.setSummary( "" );
				preference.superSetEntries(TamState.defaultEntries);
				preference.superSetEntryValues(TamState.defaultEntries);
			}
		}
		
        // The flag was copied while holding tamState, so the listener is called without holding
        // that lock.
        if( preference.enabledListener != null ) {
        	preference.enabledListener.onEnabledChanged( multipleTams );
        }
	}
}
