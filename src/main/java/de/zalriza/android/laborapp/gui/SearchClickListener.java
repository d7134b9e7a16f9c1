package de.zalriza.android.laborapp.gui;

import android.text.TextUtils;
import android.view.View;

/**
 * Prepares the dialpad; opens it only if it is closed and already holds text.
 */
class SearchClickListener implements View.OnClickListener
{
   SearchClickListener(FRITZApp app) {
      this.app = app;
   }

   @Override
   public void onClick(View v) {
      this.app.dialPad.prepare(this.app);      
      if(!this.app.dialPad.isOpened() && !TextUtils.isEmpty(this.app.dialPad.getText())) {
         this.app.dialPad.toggle();
      }
   }
   final FRITZApp app;
}
