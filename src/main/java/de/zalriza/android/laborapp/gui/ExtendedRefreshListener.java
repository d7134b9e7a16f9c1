package de.zalriza.android.laborapp.gui;

import android.preference.Preference;

/**
 * Always accepts the change and has the activity reconnect to the box.
 */
class ExtendedRefreshListener implements Preference.OnPreferenceChangeListener
{

    ExtendedRefreshListener(SettingsExtendedActivity settingsextendedactivity)
    {
        activity = settingsextendedactivity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj)
    {
        activity.runOnUiThread(new ExtendedRefreshRunnable(this));
        return true;
    }

    final SettingsExtendedActivity activity;
}
