package de.zalriza.android.laborapp.gui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Turns D-pad center on the feature list into a click on the selected row.
 */
class FeaturesKeyListener implements View.OnKeyListener {
   FeaturesKeyListener(FeaturesActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onKey(View view, int keyCode, KeyEvent event) {
      View view2;
      if ( KeyEvent.KEYCODE_DPAD_CENTER == keyCode ) {
         view2 = this.activity.listView.getSelectedView();
         if (view2 != null) {
            return view2.performClick();
         }
      }
      // False lets default key handling continue.
      return false;
   }
   final FeaturesActivity activity;
}
