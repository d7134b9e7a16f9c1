/*
 * A service connection client for SettingsActivity: each state change from the service is moved to
 * the UI thread, where UiUpdateRunnable makes the activity refresh its box state.
 */
package de.zalriza.android.laborapp.gui;

import de.zalriza.android.laborapp.service.ServiceConnectionClient;

class SettingsActivityUpdater extends ServiceConnectionClient
{

    SettingsActivityUpdater(SettingsActivity settingsactivity)
    {
        super();
        activity = settingsactivity;
    }

    @Override
    public void onStateChanged()
    {
        activity.runOnUiThread(new UiUpdateRunnable(this));
    }

    final SettingsActivity activity;
}
