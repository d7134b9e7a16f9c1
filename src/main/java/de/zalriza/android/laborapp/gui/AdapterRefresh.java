package de.zalriza.android.laborapp.gui;

/**
 * Rebuilds the launcher grid and views, then resumes the startup sequence.
 */
class AdapterRefresh implements Runnable {
   AdapterRefresh(ConnectionHandler holder) {
      this.holder = holder;
   }

   @Override
   public void run() {
      if ( this.holder.app.launcherGrid != null ) {
         this.holder.app.launcherGrid.setAdapter(new LauncherGridAdapter(this.holder.app));
      }      
      this.holder.app.updateViews();    
      this.holder.app.continueStartup();
   }
   final ConnectionHandler holder;
}
