package de.zalriza.android.laborapp.gui;

import android.os.Handler;

/**
 * Errors are ignored and the screen stays as it was. A success value that isn't a Boolean fails at
 * the cast.
 */
class BooleanResultPoster implements ResultCallback
{

    BooleanResultPoster(SettingsActivity basesettingsactivity, Handler handler1)
    {
        super();
        activity = basesettingsactivity;
        handler = handler1;
    }

    @Override
    public void onSuccess(String s, Object obj)
    {
        postResult(s, (Boolean)obj);
    }

    @Override
    public void onError(Exception exception)
    {
    }

    public void postResult(String s, Boolean boolean1)
    {
        handler.post(new BooleanResultRunnable(this, s, boolean1));
    }

    final SettingsActivity activity;
    private final Handler handler;
}
