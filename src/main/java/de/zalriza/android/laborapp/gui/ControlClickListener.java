/*
 * Click listener that calls toggle on the app's dialpad each time the view is clicked.
 */
package de.zalriza.android.laborapp.gui;

import android.view.View;

class ControlClickListener implements View.OnClickListener
{
   ControlClickListener(FRITZApp app) {
      this.app = app;
   }

   @Override
   public void onClick(View v) {
      this.app.dialpad.toggle();
   }
   final FRITZApp app;
}
