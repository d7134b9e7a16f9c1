/*
 * Dialog button handler that dismisses the dialog and sets the app's deprecated flag in memory and
 * in default shared preferences under the key depricated. It then runs checkWifiPolicy.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class DeprecatedDialogListener implements DialogInterface.OnClickListener
{
   DeprecatedDialogListener(FRITZApp app) {
      this.app = app;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      this.app.deprecated = true;
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.app);
      SharedPreferences.Editor edit = prefs.edit();
      edit.putBoolean("depricated", true);
      // commit writes synchronously, so the flag is stored before the Wi-Fi check runs.
      edit.commit();
      this.app.checkWifiPolicy();
   }
   final FRITZApp app;
}
