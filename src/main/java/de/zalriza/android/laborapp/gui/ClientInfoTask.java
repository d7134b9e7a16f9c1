/*
 * Creates a new VoIP client entry on the box in the background and reports the outcome to the
 * activity. doInBackground derives a password from the box's length and character rules, adds the
 * phone entry with the two passed strings, and then loads the new client's info. onPostExecute
 * picks an error message or calls onClientCreated. The password and error fields carry state from
 * the background step to the UI step.
 */
package de.zalriza.android.laborapp.gui;

import android.os.AsyncTask;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ClientInfoRequestBuilder;
import de.zalriza.android.laborapp.service.BoxServiceApi;
import de.zalriza.android.tr064.error.SslException;
import de.zalriza.android.tr064.model.VoIPClientInfo;
import de.zalriza.android.tr064.model.VoIPInfoEx;

import java.io.IOException;

class ClientInfoTask extends AsyncTask implements ErrorAware
{
	private Exception error;
	final SettingsVoIPConfigActivity	activity;
	protected VoIPClientInfo fetchClientInfo(String... params) {
		VoIPClientInfo clientInfo = null;
		try {
			VoIPInfoEx	info;
			int			clientId;
			
			info	= SettingsVoIPConfigActivity.voipApi.getVoIPInfo(activity);
			// The length starts at 8, is raised to the box minimum and then capped by the box
			// maximum. A minimum of 6 and a maximum of 20 give 8; a minimum of 12 and a maximum of
			// 10 give 10.
			int min = 8;
			int available = info.getMinLength();
			if(available > min)
				min = available;
			
			available = info.getMaxLength();
			if(min > available) {
				min = available;
			}
			
			password = new ClientInfoRequestBuilder().setAllowedChars(info.getAllowedChars()).setLength(min).build();

			clientId = SettingsVoIPConfigActivity.voipApi.addPhoneEntry(activity, password, params[0], params[1]);
			
			// A negative id is wrapped in a VoIPClientInfo rather than returned as null.
			// deliverResult can then tell it apart from a caught exception and show the
			// client-count message.
			if( clientId < 0 ) {
				clientInfo = new VoIPClientInfo(clientId);
			} else {
				clientInfo = SettingsVoIPConfigActivity.voipApi.getVoIPClientInfo(activity, clientId);
				// Erfolg
			}
			
		} catch (Exception ex) {
			// Any failure leaves clientInfo null. An IOException also asks the box service to
			// reconnect if the service is bound.
			error = ex;
			ex.printStackTrace();
			if(IOException.class.isAssignableFrom(ex.getClass()))
			{
				BoxServiceApi api = activity.boxService.getBinder();
				if(api!=null)
					api.reconnect();
			}
		}
		
	    return clientInfo;
	}
	protected void deliverResult(VoIPClientInfo result)
	{
		super.onPostExecute(result);
		
		// Null means an exception was caught. SSL errors get their own description; anything else
		// gets the generic transfer message.
		if(result == null)
		{
			// network -> error screen
			if(SslException.isSslError(error))
				SettingsVoIPConfigActivity.showError(activity, this, SslException.describeError(activity, error));
			else
				SettingsVoIPConfigActivity.showError(activity, this, activity.getString(R.string.soap_tranfer_failed));
		} else if(result.getId() < 0)
		{
			SettingsVoIPConfigActivity.showError(activity, this, activity.getString(R.string.voipclient_max_count));
		} else
		{
			activity.onClientCreated(this, result, password);
		}
	}
	protected Object doInBackground(Object params[])
	{
		// fetchClientInfo reads params[0] and params[1], so at least two strings must be passed.
		return fetchClientInfo((String[])params);
	}
	protected void onPostExecute(Object result)
	{
		deliverResult((VoIPClientInfo)result);
	}
	/**
	 * Set in fetchClientInfo and handed to onClientCreated together with the result on success.
	 */
	private String password = "";
	ClientInfoTask(SettingsVoIPConfigActivity settingsVoIPConfigActivity)
	{
		super();
		activity = settingsVoIPConfigActivity;
		error = null;
	}
}
