/*
 * Click listener that hands every click to the app's handleDialAction.
 */
package de.zalriza.android.laborapp.gui;

import android.view.View;

class MainClickListener implements View.OnClickListener 
{
   MainClickListener(FRITZApp app) {
      this.app = app;
   }

   @Override
   public void onClick(View v) {
      this.app.handleDialAction();
   }
   final FRITZApp app;
}
