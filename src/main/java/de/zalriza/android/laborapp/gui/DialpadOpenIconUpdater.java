/*
 * Drawer listener that switches the given dialpad button back to the open icon once the drawer
 * closes, the counterpart of DialpadCloseIconUpdater.
 */
package de.zalriza.android.laborapp.gui;

import android.widget.ImageButton;

import de.zalriza.android.laborapp.R;

class DialpadOpenIconUpdater implements OnDrawerCloseListener
{
   DialpadOpenIconUpdater(FRITZApp app, ImageButton button) {
      this.app = app;
      this.button = button;
   }

   @Override
   public void onDrawerClosed() {
      this.button.setImageResource(R.drawable.btn_dialpadopen);
   }
   private final ImageButton button;
   final FRITZApp app;
}
