package de.zalriza.android.laborapp.gui;

import android.view.View;

    /**
     * Keeps a reference to the dialpad it was created for.
     */
    class DialpadClickListener
        implements View.OnClickListener
    {
        final Dialpad dialpad;

        DialpadClickListener(Dialpad dialpad)
        {
            this.dialpad = dialpad;
        }

        @Override
        public void onClick(View button) {}
    }
