/*
 * Passes each state change reported for a box, identified by its udn, to the given Handler, where
 * a ResultRunnable applies it to the settings activity.
 */
package de.zalriza.android.laborapp.gui;

import android.os.Handler;

class ResultPoster implements OnStateChangeListener
{

    ResultPoster(SettingsActivity activity, Handler handler)
    {
        super();
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onStateChanged(String udn, boolean enabled)
    {
        handler.post(new ResultRunnable(this, udn, enabled));
    }

    final SettingsActivity activity;
    private final Handler handler;
}
