package de.zalriza.android.laborapp.gui;

/**
 * Posts load results back to the preference's handler thread. handleResult ignores the result
 * value, because TamLoadSuccess reads the shared TamState instead.
 */
class TamLoadCallback implements ResultCallback {
	
	final TamPreference preference;
	
	TamLoadCallback( TamPreference preference ) {
		this.preference = preference;
	}

	// May be called from a background thread. Use Handler to post()!
	@Override
	public void onSuccess( String boxId, Object result ) {
		handleResult( boxId, (String) result );
	}
	
	public void handleResult( String boxId, String result ) {
		// Pass this callback along, so the posted runnable can check
		// that it is still the pending one.
		this.preference.handler.post(
			new TamLoadSuccess(this,this) );
	}
	
	// May be called from a background thread. Use Handler to post()!
	@Override
	public void onError( Exception ex ) {
		this.preference.handler.post(
			new TamLoadFailure(this,this) );
	}
	
}
