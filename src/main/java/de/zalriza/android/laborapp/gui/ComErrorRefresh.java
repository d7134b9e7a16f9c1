/*
 * Runnable that acts only while the app is resumed: it rebuilds the dashboard adapter and updates
 * the TAM state. It then shows the service's pending communication error, or runs checkDeprecated
 * when there is no error or no binder.
 */
package de.zalriza.android.laborapp.gui;

import android.util.Log;

import de.zalriza.android.laborapp.service.BoxServiceApi;
import de.zalriza.android.laborapp.service.ComErrorMessage;

class ComErrorRefresh implements Runnable {
   ComErrorRefresh(ConnectionHandler holder) {
      this.holder = holder;
   }

   @Override
   public void run() {
      if ( this.holder.app.resumed ) { 
         if ( this.holder.app.dashboard != null ) {
            this.holder.app.dashboard.setAdapter(new LauncherGridAdapter(this.holder.app));
         }
         this.holder.app.updateTamState();
         BoxServiceApi service = this.holder.getBinder();
         if ( service != null ) {
            ComErrorMessage error = service.getError();
            Log.d("FRITZApp", "BoxServiceConnection.onBoxServiceConnected: onComError == " + error);
            if ( error != null ) {
               this.holder.app.showComError(error);
               // Returning here skips checkDeprecated, so an error dialog is never followed by the
               // deprecation check in the same run.
               return;
            }
         }
         this.holder.app.checkDeprecated();
      }
   }
   final ConnectionHandler holder;
}
