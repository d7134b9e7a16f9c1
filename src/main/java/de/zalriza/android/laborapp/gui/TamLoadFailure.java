/*
 * Runs on the preference's handler after a failed TAM load. Only the load whose callback is still
 * the pending one resets the preference: it clears the pending mark, ends loading, falls back to
 * the single default entry and reselects.
 */
package de.zalriza.android.laborapp.gui;

class TamLoadFailure implements Runnable {
	
	final TamLoadCallback owner;
	private final ResultCallback callback;
	
	TamLoadFailure( TamLoadCallback owner, ResultCallback callback ) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void run() {
		if( this.callback == owner.preference.pendingCallback ) {
			owner.preference.pendingCallback = null;
			owner.preference.setLoading( false );
			owner.preference.superSetEntryValues( TamState.defaultEntries );
			owner.preference.superSetEntries( TamState.defaultEntries );
			owner.preference.selectCurrentValue();
		}
	}
}
