package de.zalriza.android.laborapp.gui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

/**
 * Turns D-pad center on the grid into one click on the selected cell's launcher button, on key
 * down.
 */
class GridLauncherKeyListener implements View.OnKeyListener
{
   GridLauncherKeyListener(FRITZApp app) {
      this.app = app;
   }
   
   @Override
   public boolean onKey(View view, int keyCode, KeyEvent event) {
      if( KeyEvent.KEYCODE_DPAD_CENTER == keyCode && KeyEvent.ACTION_DOWN == event.getAction()) {
         View selected = ((GridView) view).getSelectedView();
         if(selected != null) {
            // The button is found by its "launcher" tag.
            ImageButton button = (ImageButton) selected.findViewWithTag("launcher");
            if(button != null) {
               return button.performClick();                  
            }
         }
      }    
      // False lets default key handling continue.
      return false;
   }
   final FRITZApp app;
}
