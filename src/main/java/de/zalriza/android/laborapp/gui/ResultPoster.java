package de.zalriza.android.laborapp.gui;

import android.os.Handler;

/**
 * Moves state results onto the handler's thread, together with the UDN of the box they belong to.
 */
class ResultPoster implements OnStateChangeListener
{

    ResultPoster(SettingsActivity basesettingsactivity, Handler handler1)
    {
        super();
        activity = basesettingsactivity;
        handler = handler1;
    }

    @Override
    public void onStateChanged(String s, boolean flag)
    {
        handler.post(new ResultRunnable(this, s, flag));
    }

    final SettingsActivity activity;
    private final Handler handler;
}
