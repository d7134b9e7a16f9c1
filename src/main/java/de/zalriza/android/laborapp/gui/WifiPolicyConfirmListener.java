/*
 * Button handler that dismisses the dialog and records the Wi-Fi policy answer in the app's
 * wifiPolicy flag and, through a synchronous commit, as wifi-policy in default shared preferences.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class WifiPolicyConfirmListener implements DialogInterface.OnClickListener {
   WifiPolicyConfirmListener(FRITZApp app) {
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
