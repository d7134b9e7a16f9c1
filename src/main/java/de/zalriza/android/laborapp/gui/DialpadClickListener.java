package de.zalriza.android.laborapp.gui;

import android.view.View;

    /**
     * Hands the key code kept in the clicked key's tag to the dialpad it was created for.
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
        public void onClick(View button) {
            dialpad.onKey(button, ((Integer) button.getTag()).intValue(), null);
        }
    }
