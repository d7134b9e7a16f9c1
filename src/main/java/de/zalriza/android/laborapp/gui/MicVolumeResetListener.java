/*
 * Neutral-button handler that only sets resetRequested; MicVolumePreference.onDialogClosed applies
 * the reset when the dialog closes.
 */
package de.zalriza.android.laborapp.gui;

import android.content.DialogInterface;

class MicVolumeResetListener implements DialogInterface.OnClickListener
{
   MicVolumeResetListener(MicVolumePreference preference) {
      this.preference = preference;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.preference.resetRequested = true;
   }
   final MicVolumePreference preference;
}
