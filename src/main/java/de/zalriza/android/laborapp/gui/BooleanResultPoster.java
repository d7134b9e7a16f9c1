/*
 * Wraps a result callback that carries a Boolean and hands the value to the given Handler, where a
 * BooleanResultRunnable applies it; errors are dropped with no change to the UI.
 */
package de.zalriza.android.laborapp.gui;

import android.os.Handler;

class BooleanResultPoster implements ResultCallback
{

    BooleanResultPoster(SettingsActivity activity, Handler handler)
    {
        super();
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onSuccess(String udn, Object result)
    {
        // The cast expects a Boolean result; any other type throws ClassCastException here, before
        // anything is posted.
        postResult(udn, (Boolean)result);
    }

    @Override
    public void onError(Exception exception)
    {
    }

    public void postResult(String udn, Boolean enabled)
    {
        handler.post(new BooleanResultRunnable(this, udn, enabled));
    }

    final SettingsActivity activity;
    private final Handler handler;
}
