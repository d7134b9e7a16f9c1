/*
 * Service client that, on each state change, posts a FeaturesUpdateRunnable to the UI thread so
 * the features list is rebuilt there.
 */
package de.zalriza.android.laborapp.gui;

import de.zalriza.android.laborapp.service.ServiceConnectionClient;

class FeaturesUpdateCallback extends ServiceConnectionClient {
   FeaturesUpdateCallback(FeaturesActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onStateChanged() {
      this.activity.runOnUiThread(new FeaturesUpdateRunnable(this));
   }
   
   final FeaturesActivity activity;
}
