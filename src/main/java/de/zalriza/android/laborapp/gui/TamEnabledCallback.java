/*
 * Turns a finished TAM list load into a yes-or-no answer about whether several TAMs are enabled on
 * one box. The incoming String result is ignored and the answer is read from
 * TamPreference.tamState instead. Only when both the reported id and the stored state match this
 * box does the wrapped callback get a Boolean through onSuccess; otherwise it gets onError(null).
 */
package de.zalriza.android.laborapp.gui;

import de.zalriza.android.laborapp.boxes.BoxInfo;

class TamEnabledCallback implements ResultCallback {
	private final BoxInfo box;
	private final ResultCallback callback;
	
	TamEnabledCallback( BoxInfo box, ResultCallback callback ) {
		this.box = box;
		this.callback = callback;
	}
	
	// Called from non-UI thread
	@Override
	public void onSuccess( String boxId, Object result ) {
		checkResult( boxId, (String) result );
	}
	
	/**
	 * Example: with box udn "A" and reported id "B", the load succeeded but the wrapped callback
	 * still gets onError(null).
	 */
	public void checkResult( String boxId, String result ) {
		Boolean multipleTams = null;
		if( box.getUdn().equals( boxId ) ) {
			synchronized( TamPreference.tamState ) {
				if( TamPreference.tamState.matchesBoxId( boxId ) ) {
					multipleTams = TamPreference.tamState.multipleTams;
				}
			}
		}
		
		if( multipleTams != null ) {
			callback.onSuccess( boxId, multipleTams );
		} else {
			callback.onError( null );	
		}
	}
	
	// Called from non-UI thread
	@Override
	public void onError( Exception ex ) {
		callback.onError( ex );		
	}
}
