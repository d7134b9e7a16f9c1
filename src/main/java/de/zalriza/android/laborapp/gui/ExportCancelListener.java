package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog aborts the export and closes the activity; other dialogs are just
 * dismissed.
 */
class ExportCancelListener implements DialogInterface.OnCancelListener
{
   ExportCancelListener(LocalContactsExportActivity activity) {
      this.activity = activity;
      
   }

   @Override
   public void onCancel(DialogInterface dialogInterface) {
      if(dialogInterface == this.activity.progressDialog) {
         this.activity.progressDialog = null;
         dialogInterface.dismiss();
         // Clearing exportTask makes the running task ignore its result when it finishes.
         this.activity.exportTask = null;
         this.activity.finish();
      } else {
         dialogInterface.dismiss();
      }
   }

   final LocalContactsExportActivity activity;
}
