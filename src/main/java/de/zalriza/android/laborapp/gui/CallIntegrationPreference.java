/*
 * A checkbox preference whose checked state comes from
 * SettingsExtendedActivity.isCallIntegrationEnabled instead of its own stored key. Each change
 * writes a CallIntegrationMode name under "call_integration" in the default shared preferences,
 * then enables or disables the NewOutgoingCallReceiver component to match.
 */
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

class CallIntegrationPreference
    extends CheckBoxPreference
    implements Preference.OnPreferenceChangeListener
{

    public CallIntegrationPreference(SettingsExtendedActivity activity, Context context)
    {
        super(context);
        this.activity = activity;
        setTitle(R.string.pref_extended_integration);
        setSummary(R.string.pref_extended_integration2);
        // Not persistent, so the checkbox writes no key of its own; onPreferenceChange stores the
        // mode string instead.
        setPersistent(false);
        setChecked(SettingsExtendedActivity.isCallIntegrationEnabled(activity));
        setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        CallIntegrationMode mode;
        // Checked maps to HTC_ASK and unchecked maps to DEFAULT, so this preference never writes
        // HTC_AUTO.
        if(((Boolean)newValue).booleanValue())
            mode = CallIntegrationMode.HTC_ASK;
        else
            mode = CallIntegrationMode.DEFAULT;
        editor.putString("call_integration", mode.toString());
        // commit writes synchronously, so the mode is stored before the receiver component is
        // toggled.
        editor.commit();
        try
        {
            ComponentToggler.setComponentEnabled(activity, NewOutgoingCallReceiver.class, (Boolean)newValue);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Log.e("SettingsExtendedActivity", "Failed to enable/disable NewOutgoingCallReceiver", e);
        }
        // Returning true lets the checkbox take the new value.
        return true;
    }

    final SettingsExtendedActivity activity;
}
