/*
 * Posted by ExtendedRefreshListener; when it runs on the handler's thread, it calls reconnectBox
 * on that listener's activity.
 */
package de.zalriza.android.laborapp.gui;

class ExtendedRefreshRunnable implements Runnable
{

    ExtendedRefreshRunnable(ExtendedRefreshListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        listener.activity.reconnectBox();
    }

    final ExtendedRefreshListener listener;
}
