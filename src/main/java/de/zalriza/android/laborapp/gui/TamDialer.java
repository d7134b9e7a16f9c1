/*
 * Auto-dial callback that calls the app's stored tamNumber through the app's dialNumber.
 */
package de.zalriza.android.laborapp.gui;

import android.text.TextUtils;

import de.zalriza.android.laborapp.checker.ComSettingsChecker;

/**
 * Dials the pending number only when one is set and a box is selected.
 */
class TamDialer implements AutoDialListener 
{
   TamDialer(FRITZApp app) {
      this.app = app;
   }
   @Override
   public void onAutoDial() {
      String numberToDial = this.app.tamNumber;
      // An empty or null number, or no selected box, makes the callback do nothing.
      if(!TextUtils.isEmpty(numberToDial) && ComSettingsChecker.getSelectedBox() != null) {
         this.app.dialNumber(numberToDial);
      }
   }
   final FRITZApp app;
}
