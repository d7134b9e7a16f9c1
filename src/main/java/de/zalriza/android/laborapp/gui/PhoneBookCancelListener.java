/*
 * Reacts to a cancelled dialog by finishing the phone book activity when its finishOnCancel flag
 * is set; otherwise it does nothing.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

class PhoneBookCancelListener implements OnCancelListener
{
    final PhoneBookActivity activity;

  PhoneBookCancelListener(PhoneBookActivity activity)
  {
    this.activity = activity;
  }

/* (non-Javadoc)
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    public void onCancel(DialogInterface dialog)
    {
        if (activity.finishOnCancel) activity.finish();
    }
}
