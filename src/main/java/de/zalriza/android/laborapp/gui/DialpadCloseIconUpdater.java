/*
 * Drawer listener that switches the given dialpad button to the close icon when the drawer opens;
 * DialpadOpenIconUpdater restores the open icon when it closes.
 */
package de.zalriza.android.laborapp.gui;

import android.widget.ImageButton;

import de.zalriza.android.laborapp.R;

class DialpadCloseIconUpdater implements OnDrawerOpenListener
{

   DialpadCloseIconUpdater(FRITZApp app, ImageButton button) {
      this.app = app;
      this.button = button;
   }

   @Override
   public void onDrawerOpened() {
      this.button.setImageResource(R.drawable.btn_dialpadclose);
   }
   
   private final ImageButton button;
   final FRITZApp app;
}
