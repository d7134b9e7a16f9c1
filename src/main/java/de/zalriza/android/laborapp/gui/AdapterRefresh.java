/*
 * Runnable that gives the app's dashboard a fresh LauncherGridAdapter when a dashboard exists,
 * then calls updateTamState and checkWifiPolicy on the app, in that order.
 */
package de.zalriza.android.laborapp.gui;

class AdapterRefresh implements Runnable {
   AdapterRefresh(ConnectionHandler holder) {
      this.holder = holder;
   }

   @Override
   public void run() {
      if ( this.holder.app.dashboard != null ) {
         this.holder.app.dashboard.setAdapter(new LauncherGridAdapter(this.holder.app));
      }      
      this.holder.app.updateTamState();    
      this.holder.app.checkWifiPolicy();
   }
   final ConnectionHandler holder;
}
