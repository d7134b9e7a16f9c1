/*
 * Stores the same wifi-policy answer as the other policy listeners, in memory and in default
 * shared preferences, before it changes system settings.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

/**
 * Dialog button that records the Wi-Fi policy answer and sets the system Wi-Fi sleep policy to
 * WIFI_SLEEP_POLICY_NEVER.
 */
class WifiSleepPolicyDialogListener implements DialogInterface.OnClickListener
{
   WifiSleepPolicyDialogListener(FRITZApp app) {
      this.app = app;    
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      this.app.wifiPolicy = true;
      SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.app).edit();
      edit.putBoolean("wifi-policy", true);
      edit.commit();
      // putInt reports a failed write by returning false; that is only logged, and the preference
      // answer committed above is kept either way.
      if(!Settings.System.putInt(this.app.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER)) {
         Log.e("FRITZApp", "Failed to set WIFI_SLEEP_POLICY to WIFI_SLEEP_POLICY_NEVER");
      }
   }
   final FRITZApp app;
}
