/*
 * Developer test settings screen with four checkboxes, stored under test_nohttps, auto_on,
 * auto_ondemand and test_loopback, and static readers for two of those keys that other code can
 * call without opening the screen. onCreate builds the screen in code, binds it to the layout's
 * list and installs it. The readers default to false, as the checkboxes do, so a box that was
 * never touched reads as off.
 */
package de.zalriza.android.laborapp.gui;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;

    public class SettingsTestActivity
        extends PreferenceActivity
    {
        public static boolean isNoHttpsTestEnabled(Context context)
        {
            return (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("test_nohttps", false));
        }


        public static void setTestMode(Context context, boolean mode)
        {
        }


        public static boolean isLoopbackTestEnabled(Context context)
        {
            return (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("test_loopback", false));
        }


        
        @Override
        protected void onCreate(Bundle bundle)
        {
            super.onCreate(bundle);
            
            setContentView(R.layout.settings);            
            // The layout must contain a ListView with the framework id android.R.id.list;
            // otherwise findViewById returns null and the setSelector call fails.
            ListView list = ((ListView)findViewById(android.R.id.list));
            list.setSelector(R.drawable.list_selector_background);                        
            PreferenceScreen developer = buildPreferences(bundle);                                                               
            
        	// The screen is bound to this list and its root adapter is set before
        	// setPreferenceScreen, so the list shows the generated entries.
        	developer.setPersistent(true);
            developer.bind(list);
            list.setAdapter(developer.getRootAdapter());            
            setPreferenceScreen(developer);
            
            ActivityThemeHelper.applyTitle(this);
            ActivityThemeHelper.applyTitle(this, R.string.settings_test);
        }
        
        
        
        private PreferenceScreen buildPreferences(Bundle bundle)
        {
            // The activity's own preference manager backs these checkboxes, so their keys land in
            // the default shared preferences that the static readers above query.
            PreferenceScreen developer = getPreferenceManager().createPreferenceScreen(this);

            CheckBoxPreference cb = new CheckBoxPreference(this);
            cb.setKey("test_nohttps");
            cb.setDefaultValue(false);
            cb.setTitle(R.string.settings_test_nohttps);
            cb.setSummary(R.string.settings_test_nohttps2);
            developer.addPreference(cb);

            cb = new CheckBoxPreference(this);
            cb.setKey("auto_on");
            cb.setDefaultValue(false);
            cb.setTitle(R.string.settings_test_autonow);
            cb.setSummary(R.string.settings_test_autonow2);
            developer.addPreference(cb);

            CheckBoxPreference demand = new CheckBoxPreference(this);
            demand.setKey("auto_ondemand");
            demand.setDefaultValue(false);
            demand.setTitle(R.string.settings_test_autodelayed);
            demand.setSummary(R.string.settings_test_autodelayed2);
            developer.addPreference(demand);

            // At this point cb refers to the auto_on box, because cb is reassigned again below.
            // These two lines link auto_on and auto_ondemand: each one gets a listener built with
            // the other checkbox.
            cb.setOnPreferenceChangeListener(new TestCheckBoxExclusionListener(this, demand));
            demand.setOnPreferenceChangeListener(new TestCheckBoxMutualExclusionListener(this, cb));

            cb = new CheckBoxPreference(this);
            cb.setKey("test_loopback");
            cb.setDefaultValue(false);
            cb.setTitle(R.string.settings_test_audioloopback);
            cb.setSummary(R.string.settings_test_audioloopback2);
            developer.addPreference(cb);
            return developer;
        }


    }
