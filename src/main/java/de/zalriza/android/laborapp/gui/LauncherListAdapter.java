/*
 * List adapter behind the features screen. The constructor builds a fixed list of four target
 * activities. It drops any that implement IntentProvider but whose static canShow returns false or
 * cannot be called. Each row shows the target's icon and label. A row whose showIntent returns
 * null or fails is drawn disabled but stays in the list.
 */
package de.zalriza.android.laborapp.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;

import java.lang.reflect.Method;
import java.util.LinkedList;

public class LauncherListAdapter extends BaseAdapter {
   public LauncherListAdapter(FeaturesActivity activity) {
      super();
      this.activity = activity;
      this.items.add(OpenWebActivity.class);
      this.items.add(WlanTesterActivity.class);
      this.items.add(LocalContactsExportActivity.class);
      this.items.add(SettingsActivity.class);

      // Walking backwards keeps the indices of unvisited items valid when remove(i) shifts later
      // ones; for example, removing index 2 of 4 leaves indices 0 and 1 untouched.
      for(int i = this.items.size() - 1; i >= 0; --i) {
         Class[] interfaces = ((Class) this.items.get(i)).getInterfaces();
         for(int n = 0; n < interfaces.length; ++n) {
            if(IntentProvider.class.equals(interfaces[n])) {
               try {
                  Method canShowMethod = ((Class) this.items.get(i)).getMethod("canShow", null);
                  Boolean canShow = (Boolean) canShowMethod.invoke(null,  null);
                  if(!canShow) {
                     this.items.remove(i);
                  }                  
               }
               catch(Exception e) {
                  // Unlike the grid adapter, a failing canShow hides the entry instead of leaving
                  // it available.
                  this.items.remove(i);
                  e.printStackTrace();
               }
            }
         }
      }
   }

   @Override
   public int getCount() {
      return this.items.size();
   }

   @Override
   public Object getItem(int position) {
      return this.items.get(position);
   }

   @Override
   public long getItemId(int position) {
      // Positions serve as ids; the list only changes in the constructor, so a position always
      // maps to the same entry.
      return position;
   }

   @Override
   public boolean hasStableIds() {
      return true;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      RelativeLayout layout = (RelativeLayout) convertView;
      if( layout == null ) {
         layout = (RelativeLayout) View.inflate(this.activity, R.layout.t_launcherlistitem, null);                  
      }
      // A recycled row may have been disabled for another item.
      layout.setEnabled(true);

      // The raw LinkedList holds plain Objects, so each entry is cast back to Class.
      final Class launchActivity = (Class) (this.items.get(position));      
      Drawable image = ActivityThemeHelper.getIcon(launchActivity, false, this.activity);
      String title = ActivityThemeHelper.getLabel(launchActivity, this.activity);      
      
      ImageView imageView = (ImageView) layout.findViewById(R.id.launcher_button);
      TextView textView = (TextView) layout.findViewById(R.id.launcher_text);
      imageView.setImageDrawable(image);
      textView.setText(title, TextView.BufferType.NORMAL);
      
      Class[] interfaces = launchActivity.getInterfaces();
      for(int i = 0; i < interfaces.length; ++i) {
         if( IntentProvider.class.equals(interfaces[i]) ) {
            Intent intent;            
            try {
               Method showIntent = launchActivity.getMethod("showIntent", Context.class);
               intent = (Intent)showIntent.invoke(null, layout.getContext());
               // showIntent is a static method that takes the row's context; a null intent
               // disables the row but keeps it listed.
               if( intent == null ) {
                  layout.setEnabled(false);
               }
            } catch( Exception e ) {
               layout.setEnabled(false);
               e.printStackTrace();
            }
         }
      }
      return layout;
   }
   
   private LinkedList items;   
   final FeaturesActivity activity;
   {      
      this.items = new LinkedList();
   }
}
