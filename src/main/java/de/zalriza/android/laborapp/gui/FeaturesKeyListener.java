/*
 * Key listener that makes D-pad center click the currently selected row of the features list;
 * other keys, or no selection, return false so default key handling continues.
 */
package de.zalriza.android.laborapp.gui;

import android.view.KeyEvent;
import android.view.View;

class FeaturesKeyListener implements View.OnKeyListener {
   FeaturesKeyListener(FeaturesActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onKey(View view, int keyCode, KeyEvent event) {
      View selected;
      if ( KeyEvent.KEYCODE_DPAD_CENTER == keyCode ) {
         selected = this.activity.listView.getSelectedView();
         if (selected != null) {
            return selected.performClick();
         }
      }
      return false;
   }
   final FeaturesActivity activity;
}
