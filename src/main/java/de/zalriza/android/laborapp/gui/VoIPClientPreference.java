/*
 * A non-persistent checkbox preference for one VoIP client, drawn with a radio-button widget. The
 * title is the client's name, or its id when the name is empty. For the automatic entry, the name
 * goes into a separate format string, or a fixed text is used when there is no name. The client's
 * formatted number serves as the summary in both checked and unchecked states.
 */
package de.zalriza.android.laborapp.gui;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.text.TextUtils;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.tr064.model.VoIPClientInfo;

public class VoIPClientPreference extends CheckBoxPreference {
	private VoIPClientInfo clientInfo;
	
	public VoIPClientInfo getClientInfo() {
		return clientInfo;
	}

	public VoIPClientPreference( Context ctx, VoIPClientInfo client, boolean isAuto ) {
		super( ctx );
		clientInfo = client;
		// Automatic entries get order 1, so they sort before client entries with order 2.
		setOrder( isAuto ? 1 : 2 );
		
		String name = null;
		String summary = null;
		
		if( clientInfo != null ) {
			name = TextUtils.isEmpty( clientInfo.getName() )
					? String.valueOf( clientInfo.getId() )
					: clientInfo.getName();
			summary = clientInfo.getNumber();
		}
		
		if( isAuto ) {
			if( !TextUtils.isEmpty( name ) ) {
				setTitle( String.format( ctx.getString( R.string.settings_autoname_voipclient ), name ) );
			} else {
				setTitle( R.string.settings_auto_voipclient );
			}
		} else {
			setTitle( name );
		}
		
		if( !TextUtils.isEmpty( summary ) ) {
			summary = String.format( ctx.getString( R.string.settings_voipclient_summary_fmt ), summary ); 
			setSummaryOn( summary );
			setSummaryOff( summary );
		}
		
		// Not persistent, so the checked state is not written to shared preferences.
		setPersistent( false );
		setWidgetLayoutResource( R.layout.preference_widget_radio );
	}

}
