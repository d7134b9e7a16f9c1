/*
 * Click handler for a redial control that works on the app's dialpad through the app it is built
 * with.
 */
package de.zalriza.android.laborapp.gui;

import android.text.TextUtils;
import android.view.View;

/**
 * Prepares the dialpad; opens it only if it is closed and already holds text.
 */
class RedialClickListener implements View.OnClickListener
{
   RedialClickListener(FRITZApp app) {
      this.app = app;
   }

   @Override
   public void onClick(View v) {
      this.app.dialpad.insertLastNumber(this.app);      
      // Checked after insertLastNumber, so a dialpad that is still empty stays closed, and an open
      // dialpad is never toggled shut.
      if(!this.app.dialpad.isOpened() && !TextUtils.isEmpty(this.app.dialpad.getText())) {
         this.app.dialpad.toggle();
      }
   }
   final FRITZApp app;
}
