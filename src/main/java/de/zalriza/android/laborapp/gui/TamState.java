/*
 * Holds the TAM data of one box: its id, the TAM list, the chosen number and whether several TAMs
 * are enabled. The two build methods turn the enabled TAMs into parallel display and value arrays,
 * so entry i names value i. When the list is missing, empty or has nothing enabled, both return
 * the one-element default array. Users of this class guard it by locking the instance.
 */
package de.zalriza.android.laborapp.gui;

import android.content.Context;
import android.text.TextUtils;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.tr064.model.TamInfo;

import java.util.ArrayList;
import java.util.List;

class TamState {
	public static final CharSequence[] defaultEntries = { "**600" };

	public String boxId = null;
	public TamInfo[] tamInfos = null;
	public String selectedNumber = null;
	public boolean multipleTams = false;

	boolean hasBoxId() {
		return !TextUtils.isEmpty( boxId );
	}
	
	boolean matchesBoxId( String otherId ) {
		return hasBoxId() && boxId.equals( otherId );
	}
	
	/**
	 * The display text is the TAM's name when set, otherwise the same formatted number used as its
	 * value. Example: an enabled TAM with an empty name and index 2 shows settings_tam_fmt
	 * formatted with 2 in both arrays.
	 */
	CharSequence[] buildEntries( Context ctx ) {
		if( tamInfos != null && tamInfos.length > 0 ) {
			List result = new ArrayList();
			
            String fmt = ctx.getString( R.string.settings_tam_fmt );
			for( TamInfo iter : tamInfos ) {
				if( iter.isEnabled() ) {
					if( !TextUtils.isEmpty( iter.getName() ) ) {
						result.add( iter.getName() );
						
					} else {
						result.add( String.format( fmt, iter.getIndex() ) );
					}
				}
			}
			
			return ( result.size() > 0 ) ? (CharSequence[]) result.toArray( new CharSequence[0] ) : defaultEntries;
		}

		return defaultEntries;
	}
	
	CharSequence[] buildEntryValues( Context ctx ) {
		if( tamInfos != null && tamInfos.length > 0 ) {
			List result = new ArrayList();

            String fmt = ctx.getString( R.string.settings_tam_fmt );
			for( TamInfo iter : tamInfos ) {
				if( iter.isEnabled() ) {
					result.add( String.format( fmt, iter.getIndex() ) );
				}
			}
			
			return ( result.size() > 0 ) ? (CharSequence[]) result.toArray( new CharSequence[0] ) : defaultEntries;
		}

        return defaultEntries;
	}
}
