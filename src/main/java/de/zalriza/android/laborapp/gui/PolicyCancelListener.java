/*
 * Cancel handler that dismisses the dialog and sets the app's wifiPolicy flag in memory only,
 * without writing it to preferences.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

class PolicyCancelListener implements DialogInterface.OnCancelListener
{
   PolicyCancelListener(FRITZApp app) {
      this.app = app;
   }
   
   @Override
   public void onCancel (DialogInterface dialog) {
      dialog.dismiss();
      this.app.wifiPolicy = true;
   }
   final FRITZApp app;
}
