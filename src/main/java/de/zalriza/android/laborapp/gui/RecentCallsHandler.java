/*
 * Runs on the thread whose looper it was created with, and forwards two message codes to a
 * RecentCallsAdapter that it holds through a WeakReference. Queued messages therefore don't keep
 * the adapter alive, and messages that arrive after the adapter has been collected are ignored.
 */
package de.zalriza.android.laborapp.gui;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class RecentCallsHandler extends Handler
{

    public RecentCallsHandler(RecentCallsAdapter adapter)
    {
        adapterRef = new WeakReference(adapter);
    }

    @Override
    public void handleMessage(Message message)
    {
        RecentCallsAdapter adapter = (RecentCallsAdapter)adapterRef.get();
        if(adapter == null)
            return;
        switch(message.what)
        {
        default:
            break;

        // Sent by scheduleRefresh once the lookup queue is empty.
        case MSG_NOTIFY_DATA_CHANGED:
            adapter.notifyDataSetChanged();
            break;

        // Sent one second after the first pre-draw, and starts a lookup worker thread.
        case MSG_TRIGGER_REFRESH:
            adapter.startWorker();
            break;
        }
    }

    static final int MSG_NOTIFY_DATA_CHANGED = 1;
    static final int MSG_TRIGGER_REFRESH = 2;
    WeakReference adapterRef;
}
