/*
 * Run on the UI thread by SettingsActivityUpdater; it makes that updater's activity refresh the
 * box state.
 */
package de.zalriza.android.laborapp.gui;

class UiUpdateRunnable
    implements Runnable
{

    UiUpdateRunnable(SettingsActivityUpdater settingsactivityupdater)
    {
        super();
        updater = settingsactivityupdater;
    }

    @Override
    public void run()
    {
        updater.activity.refreshBoxState();
    }

    final SettingsActivityUpdater updater;
}
