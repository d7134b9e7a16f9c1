/*
 * OK handler for the export error dialog; it finishes the task's activity so the export screen
 * closes once the error is acknowledged.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

class ExportErrorDismissListener implements DialogInterface.OnClickListener
{
   ExportErrorDismissListener(ContactsExportTask task) {
      this.task = task;
   }
   
   @Override
   public void onClick(DialogInterface dialogInterface, int which) {
      this.task.activity.finish();
   }
   final ContactsExportTask task;
}
