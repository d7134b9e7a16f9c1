/*
 * Runnable meant for the UI thread that replaces the features list adapter with a fresh
 * LauncherListAdapter, so shown entries are evaluated again.
 */
package de.zalriza.android.laborapp.gui;

class FeaturesUpdateRunnable implements Runnable {
   FeaturesUpdateRunnable(FeaturesUpdateCallback updater) {
      this.updater = updater;
   }

   @Override
   public void run() {
      this.updater.activity.listView.setAdapter(new LauncherListAdapter(this.updater.activity));
   }

   final FeaturesUpdateCallback updater;
}
