/*
 * Turns box-service connection callbacks into work queued on the app's handler instead of doing
 * the work inside the callback. Binding queues a ComErrorRefresh, a state change queues the app's
 * refreshTask followed by a new AdapterRefresh, and an error queues a ComErrorReporter carrying
 * that error.
 */
package de.zalriza.android.laborapp.gui;

import de.zalriza.android.laborapp.service.ComErrorMessage;
import de.zalriza.android.laborapp.service.ServiceConnectionClient;

    class ConnectionHandler
        extends ServiceConnectionClient
    {
        final FRITZApp app;

        ConnectionHandler(FRITZApp app)
        {
            this.app = app;
        }

        @Override
        public void onBound()
        {
            app.handler.post(new ComErrorRefresh(this));
        }

        @Override
        public void onStateChanged()
        {
            app.handler.post(app.refreshTask);
            app.handler.post(new AdapterRefresh(this));
        }

        @Override
        public void onError(ComErrorMessage error)
        {
            app.handler.post(new ComErrorReporter(this, error));
        }
    }
