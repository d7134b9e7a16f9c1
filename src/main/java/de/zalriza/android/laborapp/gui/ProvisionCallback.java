/*
 * Runs a ClientInfoLoader and reacts to its status. Success asks the activity to retry loading.
 * Failure shows the loader's error text or, when that text is empty or null, the generic transfer
 * message. start creates a loader only while none is held, and onResult clears the field
 * afterwards, so a later start can launch a new one.
 */
package de.zalriza.android.laborapp.gui;

import android.text.TextUtils;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.checker.ClientInfoLoader;
import de.zalriza.android.laborapp.checker.ResultCode;
import de.zalriza.android.laborapp.checker.StatusCallback;

class ProvisionCallback implements StatusCallback, ErrorAware
{
	private ClientInfoLoader		loader;
	final SettingsVoIPConfigActivity	activity;
	
	ProvisionCallback(SettingsVoIPConfigActivity settingsVoIPConfigActivity)
	{
		activity = settingsVoIPConfigActivity;
		loader = null;
	}
	
	public ProvisionCallback start()
	{
		if(loader == null)
			loader = ClientInfoLoader.start(activity, this);
		return this;
	}
	
	// @see de.zalriza.android.laborapp.checker.StatusCallback#onResult(de.zalriza.android.laborapp.checker.ResultCode, java.lang.String)
	@Override
	public void onResult( ResultCode resultCode, String error )
	{
		if( ResultCode.SUCCESS == resultCode ) {
			activity.retryLoading(this);
		} else if( TextUtils.isEmpty( error ) ){
			SettingsVoIPConfigActivity.showError(activity, this, activity.getString(R.string.soap_tranfer_failed));
		} else {
			SettingsVoIPConfigActivity.showError(activity, this, error);
		}
		loader = null;
	}
}
