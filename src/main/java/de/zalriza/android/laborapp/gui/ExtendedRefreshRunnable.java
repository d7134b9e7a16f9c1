package de.zalriza.android.laborapp.gui;

class ExtendedRefreshRunnable implements Runnable
{

    ExtendedRefreshRunnable(ExtendedRefreshListener extendedrefreshlistener)
    {
        listener = extendedrefreshlistener;
    }

    @Override
    public void run()
    {
        // Runs on the UI thread.
        listener.activity.reconnectBox();
    }

    final ExtendedRefreshListener listener;
}
