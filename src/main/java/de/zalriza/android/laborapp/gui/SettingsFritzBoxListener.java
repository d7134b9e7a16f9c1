/*
 * Connects the box service's callbacks to SettingsFritzBoxActivity. onBound starts any pending
 * search directly on the callback's thread. State changes, exceptions and communication errors are
 * each wrapped in their own runnable and run on the UI thread.
 */
package de.zalriza.android.laborapp.gui;

import de.zalriza.android.laborapp.service.ComErrorMessage;
import de.zalriza.android.laborapp.service.ServiceConnectionClient;

class SettingsFritzBoxListener extends ServiceConnectionClient
{

    SettingsFritzBoxListener(SettingsFritzBoxActivity settingsfritzboxactivity)
    {
        super();
        activity = settingsfritzboxactivity;
    }

    @Override
    public void onBound()
    {
        activity.startPendingSearch();
    }

    @Override
    public void onStateChanged()
    {
        activity.runOnUiThread(new FritzBoxRefreshRunnable(this));
    }

    @Override
    public void onException(Exception exception)
    {
        activity.runOnUiThread(new FritzBoxErrorRunnable(this, exception));
    }

    @Override
    public void onError(ComErrorMessage comerrormessage)
    {
        activity.runOnUiThread(new FritzBoxComErrorRunnable(this, comerrormessage));
    }

    final SettingsFritzBoxActivity activity;
}
