/*
 * Handles cancellation of the activity's dialogs. Cancelling the loading dialog also clears the
 * activity's dialog and task references and may finish the activity. Any other dialog is only
 * dismissed.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

class PhoneBookDialogCancelListener implements DialogInterface.OnCancelListener
{
    final PhoneBookActivity activity;

  PhoneBookDialogCancelListener(PhoneBookActivity activity)
  {
    this.activity = activity;
  }

/* (non-Javadoc)
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    public void onCancel(DialogInterface dialog)
    {
        if (dialog == activity.loadingDialog)
        {
            activity.loadingDialog=null;
            dialog.dismiss();
            // Only the reference is dropped; the task is not cancelled here. Phone book selection
            // clicks, which are ignored while loadTask is set, work again.
            activity.loadTask=null;
            if (activity.finishOnCancel) activity.finish();
        }
        else
            dialog.dismiss();
    }
}
