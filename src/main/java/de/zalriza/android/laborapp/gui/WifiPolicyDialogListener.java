/*
 * Dialog button handler with the same effect as WifiPolicyConfirmListener: it dismisses the
 * dialog, sets wifiPolicy and commits wifi-policy as true to default shared preferences, so the
 * answer outlasts a restart.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class WifiPolicyDialogListener implements DialogInterface.OnClickListener
{
   WifiPolicyDialogListener(FRITZApp app) {
      this.app = app;
   }
   
   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      this.app.wifiPolicy = true;
      SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.app).edit();
      edit.putBoolean("wifi-policy", true);
      edit.commit();
   }
   final FRITZApp app;
}
