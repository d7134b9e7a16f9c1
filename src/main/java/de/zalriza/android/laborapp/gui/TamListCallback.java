/*
 * Receives the TAM list loaded for one box and stores it in the shared TamPreference state, which
 * also schedules a refresh of every live TamPreference. It then forwards the resulting selected
 * number as a String to the wrapped callback. An exception, a null list, a state that belongs to
 * another box or a null number all end in onError with the exception, which may be null.
 */
package de.zalriza.android.laborapp.gui;

import android.content.Context;

import de.zalriza.android.laborapp.checker.ClientInfoListener;
import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.tr064.model.TamInfo;

class TamListCallback implements ClientInfoListener {
	private final Context context;
	private final BoxInfo box;
	private final ResultCallback callback;
	
	TamListCallback( Context context, BoxInfo box, ResultCallback callback ) {
		this.context = context;
		this.box = box;
		this.callback = callback;
	}

	@Override
	public void onResult( Object result, Exception ex ) {
		onTamList( (TamInfo[]) result, ex );
	}
	
	public void onTamList( TamInfo[] tamInfos, Exception ex ) {
		String toReturn = null;
		if( ex == null ) {
			if( tamInfos != null ) {
				// updateTamState takes the tamState lock itself, so it runs before this block
				// rather than inside it; the box id check below confirms the state still belongs
				// to this box.
				TamPreference.updateTamState( context, box, tamInfos );
				synchronized( TamPreference.tamState ) {
					if( TamPreference.tamState.matchesBoxId( box.getUdn() ) ) {
						toReturn = TamPreference.tamState.selectedNumber;
					}
				}
			}
		}
		
		if( toReturn != null ) {
			callback.onSuccess( box.getUdn(), toReturn );
		} else {
			callback.onError( ex );
		}
		
	}
}
