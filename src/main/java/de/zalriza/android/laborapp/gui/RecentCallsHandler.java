package de.zalriza.android.laborapp.gui;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds the adapter only weakly. Messages that arrive after it has been collected are dropped.
 */
class RecentCallsHandler extends Handler
{

    public RecentCallsHandler(RecentCallsAdapter recentcallsadapter)
    {
        adapterRef = new WeakReference(recentcallsadapter);
    }

    @Override
    public void handleMessage(Message message)
    {
        RecentCallsAdapter recentcallsadapter = (RecentCallsAdapter)adapterRef.get();
        if(recentcallsadapter == null)
            return;
        switch(message.what)
        {
        default:
            break;

        // Message 1 redraws the list; message 2 starts the lookup worker.
        case 1:
            recentcallsadapter.notifyDataSetChanged();
            break;

        case 2:
            recentcallsadapter.startWorker();
            break;
        }
    }

    static final int MSG_NOTIFY_DATA_CHANGED = 1;
    static final int MSG_TRIGGER_REFRESH = 2;
    WeakReference adapterRef;
}
