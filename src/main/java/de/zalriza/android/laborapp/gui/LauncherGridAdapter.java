/*
 * Grid adapter for the main dashboard with three fixed launcher cells. Each cell is inflated or
 * recycled, filled with the target activity's icon and label from ActivityThemeHelper, and given
 * an IntentClickListener. Targets that implement IntentProvider are asked through reflection
 * whether they can show. When they cannot, the cell is greyed out rather than removed.
 */
package de.zalriza.android.laborapp.gui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;

import java.lang.reflect.Method;

public class LauncherGridAdapter extends BaseAdapter
{
   public LauncherGridAdapter(FRITZApp app) {
      super();
      this.app = app;
   }

   @Override
   public int getCount() {
      return this.activities.length;
   }

   @Override
   public Object getItem(int position) { 
      return this.activities[position];
   }

   @Override
   public long getItemId(int position) {
      return position;
   }
   
   @Override
   public boolean hasStableIds() {
      return true;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      RelativeLayout layout = (RelativeLayout) convertView;
      // Reuses a recycled cell when one is given; every field is set again below, including the
      // enabled state, so nothing carries over from the previous position.
      if(layout == null) {
         layout = (RelativeLayout) View.inflate(this.app, R.layout.t_launcherbutton, null);                           
      }
      final Class launchActivity = this.activities[position];
      
      Drawable icon = ActivityThemeHelper.getIcon(launchActivity, true, this.app);
      String name = ActivityThemeHelper.getLabel(launchActivity, this.app);
      
      ImageButton button = (ImageButton) layout.findViewById(R.id.launcher_button);
      TextView textView = (TextView) layout.findViewById(R.id.launcher_text);
      button.setImageDrawable(icon);
      textView.setText(name, TextView.BufferType.NORMAL);
      button.setOnClickListener(new IntentClickListener(launchActivity));
      boolean enabled = true;
      Class[] interfaces = launchActivity.getInterfaces();
      for(int n = 0; n < interfaces.length; ++n) {
         // Only a directly declared IntentProvider counts; getInterfaces does not report
         // interfaces inherited from superclasses.
         if(IntentProvider.class.equals(interfaces[n])) {          
            try {
               // canShow is invoked as a static method with no arguments; if it is missing or
               // throws, the exception is swallowed and the cell stays enabled.
               Method canShowMethod = launchActivity.getMethod("canShow", null);
               if( !(Boolean)canShowMethod.invoke(null, null) ) {
                  enabled = false;
               }
            } catch(Exception e) {
            }
         }
      }
      button.setEnabled(enabled);
      textView.setEnabled(enabled);
      return layout;
   }
   protected Class[] activities;   
   final FRITZApp app;
   {
      // Fixed order: the array index is both the grid position and the item id.
      this.activities = new Class[] {CallLogActivity.class, PhoneBookActivity.class, FeaturesActivity.class};
   }

}
