package de.zalriza.android.laborapp.gui;

import android.util.Log;

import de.zalriza.android.laborapp.service.BoxServiceApi;
import de.zalriza.android.laborapp.service.ComErrorMessage;

/**
 * Runs after the box service connects. It refreshes the launcher and views, then either shows the
 * pending service error or starts the startup checks, never both.
 */
class ComErrorRefresh implements Runnable {
   ComErrorRefresh(ConnectionHandler holder) {
      this.holder = holder;
   }

   @Override
   public void run() {
      // Does nothing unless the app is resumed.
      if ( this.holder.app.resumed ) { 
         if ( this.holder.app.launcherGrid != null ) {
            this.holder.app.launcherGrid.setAdapter(new LauncherGridAdapter(this.holder.app));
         }
         this.holder.app.updateViews();
         BoxServiceApi service = this.holder.getBoxService();
         if ( service != null ) {
            ComErrorMessage error = service.getError();
            Log.d("FRITZApp", "BoxServiceConnection.onBoxServiceConnected: onComError == " + error);
            // A pending error replaces the startup checks for this pass.
            if ( error != null ) {
               FRITZApp.showComError(this.holder.app, error);
               return;
            }
         }
         this.holder.app.runStartupChecks();
      }
   }
   final ConnectionHandler holder;
}
