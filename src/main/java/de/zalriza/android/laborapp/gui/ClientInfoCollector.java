/*
 * Fetches the VoIP client list through the shared voipApi and hands it to the activity on the
 * activity's handler. start registers this object as the listener. onResult stores either the list
 * or the exception, then posts this object to activity.handler, so run executes there and reads
 * that stored state. run reports a failure through showError and, for an I/O error, asks a bound
 * box service to reconnect; on success it passes the list to onClientsLoaded.
 */
package de.zalriza.android.laborapp.gui;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.checker.ClientInfoListener;
import de.zalriza.android.laborapp.service.BoxServiceApi;
import de.zalriza.android.tr064.error.SslException;
import de.zalriza.android.tr064.model.VoIPClientInfo;

import java.io.IOException;
import java.util.ArrayList;

class ClientInfoCollector implements ClientInfoListener<VoIPClientInfo[]>, ErrorAware, Runnable
{
	final SettingsVoIPConfigActivity	activity;
	protected ArrayList		clientInfos;
	private Exception error;
	
	ClientInfoCollector(SettingsVoIPConfigActivity settingsVoIPConfigActivity)
	{
		activity = settingsVoIPConfigActivity;
		clientInfos = null;
		error = null;
	}
	public ClientInfoCollector start()
	{
		SettingsVoIPConfigActivity.voipApi.startSync(activity, this);
		return this;
	}
	@Override
	public void onResult(VoIPClientInfo infos[], Exception exception)
	{
		if(exception == null)
		{
			clientInfos = new ArrayList();
			if(infos != null)
			{
				int count = infos.length;
				for(int index = 0; index < count; index++)
				{
					VoIPClientInfo clientInfo = infos[index];
					clientInfos.add(clientInfo);
				}
			}
		} else
		{
			error = exception;
		}
		activity.handler.post(this);
	}
	public void run()
	{
		// clientInfos stays null exactly when onResult received an exception, so a null list here
		// means error is set.
		if(clientInfos == null)
		{
			if(SslException.isSslError(error))
			{
				SettingsVoIPConfigActivity.showError(activity, this, SslException.describeError(activity, error));
			} else
			{
				SettingsVoIPConfigActivity.showError(activity, this, activity.getString(R.string.soap_tranfer_failed));
				if(IOException.class.isAssignableFrom(error.getClass()))
				{
					BoxServiceApi api = activity.boxService.getBinder();
					if(api!=null)
						api.reconnect();
				}
			}
		} else {

			activity.onClientsLoaded(this, clientInfos);
		}
	}
}
