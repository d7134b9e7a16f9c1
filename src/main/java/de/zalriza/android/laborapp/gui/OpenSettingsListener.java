/*
 * Dialog button handler that starts SettingsActivity from the context it was built with, for
 * example from the help dialog's settings button.
 */
package de.zalriza.android.laborapp.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

class OpenSettingsListener implements DialogInterface.OnClickListener
{

   OpenSettingsListener(Context context) {
      this.context = context;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent(this.context, SettingsActivity.class);
      this.context.startActivity(intent);
   }

   final private Context context;
}
