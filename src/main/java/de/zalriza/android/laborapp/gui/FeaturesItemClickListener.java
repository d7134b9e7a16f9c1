/*
 * Item click listener that hands each click to the activity's openItem, unchanged apart from
 * casting the adapter view to ListView.
 */
package de.zalriza.android.laborapp.gui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class FeaturesItemClickListener implements AdapterView.OnItemClickListener {
   FeaturesItemClickListener(FeaturesActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onItemClick(AdapterView adapterView, View clickedview,  int clickedIndex, long id){
      this.activity.openItem((ListView) adapterView, clickedview, clickedIndex, id);
   }
   final FeaturesActivity activity;
}
