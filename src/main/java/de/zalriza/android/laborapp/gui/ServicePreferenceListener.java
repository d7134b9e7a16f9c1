/*
 * On any change to the preference it is attached to, this listener calls setClirOnce(false) on the
 * box service and accepts the change.
 */
package de.zalriza.android.laborapp.gui;

import android.preference.Preference;

import de.zalriza.android.laborapp.service.BoxServiceApi;

class ServicePreferenceListener implements Preference.OnPreferenceChangeListener
{

    ServicePreferenceListener(SettingsActivity settingsactivity)
    {
        activity = settingsactivity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        BoxServiceApi boxserviceapi = activity.boxServiceListener.getBinder();
        // With no binder, the service call is skipped and the change is still accepted.
        if(boxserviceapi != null)
            boxserviceapi.setClirOnce(false);
        return true;
    }

    final SettingsActivity activity;
}
