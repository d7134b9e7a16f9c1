/*
 * Runs on the preference's handler after a successful TAM load. If its callback is still the
 * pending one, it copies entries and entry values from the shared TamState into the preference. It
 * then clears the pending mark, ends loading, marks the preference as loaded and selects the
 * stored number.
 */
package de.zalriza.android.laborapp.gui;

class TamLoadSuccess implements Runnable {
	
	final TamLoadCallback owner;
	private final ResultCallback callback;
	
	TamLoadSuccess( TamLoadCallback owner, ResultCallback callback ) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void run() {
		// A callback that is no longer the pending one is ignored, so it cannot overwrite entries
		// or loading state.
		if( this.callback == owner.preference.pendingCallback ) {

			synchronized( TamPreference.tamState ) {
				owner.preference.superSetEntryValues(
					TamPreference.tamState.buildEntryValues( owner.preference.getContext() ) );
				owner.preference.superSetEntries(
					TamPreference.tamState.buildEntries( owner.preference.getContext() ) );
			}

			owner.preference.pendingCallback = null;
			owner.preference.setLoading( false );
			owner.preference.loaded = true;
			
			owner.preference.selectCurrentValue();

		}
	}
}
