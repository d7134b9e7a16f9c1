/*
 * ContactsExporter subclass that reports a finished export back to LocalContactsExportActivity. On
 * success it opens a chooser for the result. On failure it shows an OK dialog whose button
 * finishes the activity.
 */
package de.zalriza.android.laborapp.gui;

import android.content.ActivityNotFoundException;
import android.content.Context;

import de.zalriza.android.laborapp.R;

class ContactsExportTask extends ContactsExporter {

   ContactsExportTask(LocalContactsExportActivity activity, Context context) {
      super(context);
      this.activity = activity;
   }

   @Override
   protected void onPostExecute(Integer result) {
      this.onExportResult(result);
   }

   protected void onExportResult(Integer result) {
      super.onPostExecute(result);
      // Ignores the result of a task the activity no longer tracks, for example after
      // ExportCancelListener cleared exporter.
      if(this.activity.exporter == this) {
         this.activity.dismissDialog();
         this.activity.exporter = null;
         
         if(result.intValue() == 0) {
            try {
               this.activity.startActivity(this.getChooserIntent());
            }
            catch(ActivityNotFoundException e) {
               e.printStackTrace();
               // A missing target app turns success into an error, so result now holds a string
               // resource id that the dialog below shows.
               result = R.string.contacts_send_error_emailclient;
            }
         }
         if(result.intValue() != 0) {
            try {
               DialogUtils.createOkDialog(this.activity, this.activity.getString(result.intValue())).
               setPositiveButton(android.R.string.ok, new ExportErrorDismissListener(this)).
               show();
            }
            catch(Exception e) {
               // If even the error dialog cannot be shown, the activity is finished so the screen
               // does not stay stuck.
               e.printStackTrace();
               this.activity.finish();
            }
         }
         else {
            this.activity.finish();
         }
      }
   }

   LocalContactsExportActivity activity;
}
