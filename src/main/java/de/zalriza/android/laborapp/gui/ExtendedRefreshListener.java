/*
 * Accepts every change of the preference it is attached to and then asks SettingsExtendedActivity
 * to reconnect to the box.
 */
package de.zalriza.android.laborapp.gui;

import android.os.Handler;
import android.preference.Preference;

class ExtendedRefreshListener implements Preference.OnPreferenceChangeListener
{

    ExtendedRefreshListener(SettingsExtendedActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Posted, so reconnectBox reads the value after it has been stored.
        new Handler().post(new ExtendedRefreshRunnable(this));
        // Returning true stores the new value, which the posted reconnect then reads.
        return true;
    }

    final SettingsExtendedActivity activity;
}
