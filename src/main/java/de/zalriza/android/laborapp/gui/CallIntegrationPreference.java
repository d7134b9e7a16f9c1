package de.zalriza.android.laborapp.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ComponentToggler;
import de.zalriza.android.laborapp.service.NewOutgoingCallReceiver;

/**
 * The checkbox isn't persisted itself. Its state is read through isCallIntegrationEnabled and
 * saved as a mode name under "call_integration".
 */
class CallIntegrationPreference
    extends CheckBoxPreference
    implements Preference.OnPreferenceChangeListener
{

    public CallIntegrationPreference(SettingsExtendedActivity settingsextendedactivity, Context context)
    {
        super(context);
        activity = settingsextendedactivity;
        setTitle(R.string.pref_extended_integration);
        setSummary(R.string.pref_extended_integration2);
        setPersistent(false);
        setChecked(SettingsExtendedActivity.isCallIntegrationEnabled(settingsextendedactivity));
        setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        CallIntegrationMode callintegrationmode;
        // Checking always selects HTC_ASK, never HTC_AUTO. Unchecking selects DEFAULT.
        if(((Boolean)obj).booleanValue())
            callintegrationmode = CallIntegrationMode.HTC_ASK;
        else
            callintegrationmode = CallIntegrationMode.DEFAULT;
        editor.putString("call_integration", callintegrationmode.toString());
        editor.commit();
        // The outgoing-call receiver is switched to match. If that fails it is only logged, and
        // the stored mode and checkbox still change.
        try
        {
            ComponentToggler.setComponentEnabled(activity, NewOutgoingCallReceiver.class, (Boolean)obj);
        }
        catch(PackageManager.NameNotFoundException namenotfoundexception)
        {
            Log.e("SettingsExtendedActivity", "Failed to enable/disable NewOutgoingCallReceiver", namenotfoundexception);
        }
        return true;
    }

    final SettingsExtendedActivity activity;
}
