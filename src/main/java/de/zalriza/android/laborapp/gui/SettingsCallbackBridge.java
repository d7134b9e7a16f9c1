/*
 * Passes each change reported through EnabledListener straight to SettingsActivity.setTamEnabled,
 * on the calling thread and without posting.
 */
package de.zalriza.android.laborapp.gui;

class SettingsCallbackBridge
    implements EnabledListener
{

    SettingsCallbackBridge(SettingsActivity settingsactivity)
    {
        activity = settingsactivity;
    }

    @Override
    public void onEnabledChanged(boolean flag)
    {
        activity.setTamEnabled(flag);
    }

    final SettingsActivity activity;
}
