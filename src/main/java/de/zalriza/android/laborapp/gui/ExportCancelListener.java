/*
 * Cancel handler for the export activity's dialogs: cancelling the loading dialog abandons the
 * export and finishes the activity, while any other dialog is only dismissed.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

class ExportCancelListener implements DialogInterface.OnCancelListener
{
   ExportCancelListener(LocalContactsExportActivity activity) {
      this.activity = activity;
      
   }

   @Override
   public void onCancel(DialogInterface dialogInterface) {
      // An identity check tells the loading dialog apart from other dialogs that share this
      // listener.
      if(dialogInterface == this.activity.loadingDialog) {
         this.activity.loadingDialog = null;
         dialogInterface.dismiss();
         // Clearing exporter makes the running task ignore its result when it finishes.
         this.activity.exporter = null;
         this.activity.finish();
      } else {
         dialogInterface.dismiss();
      }
   }

   final LocalContactsExportActivity activity;
}
