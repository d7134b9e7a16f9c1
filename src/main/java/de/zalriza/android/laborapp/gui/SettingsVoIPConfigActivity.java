/*
 * Lists the VoIP clients the selected box reports and lets the user adopt, create or provision one
 * for this device. onResume binds the box service and calls updateVoipState, which starts a
 * ClientInfoCollector when the box's VoIP capability has changed. Results come back through
 * onClientsLoaded, onClientCreated or onTaskError, and each acts only for the task currently held
 * in pendingTask. buildPreferenceScreen rebuilds the list from voipClients, and syncCheckedClient
 * then marks the entry whose user name matches the selected box's telephony user. Static values
 * stored by the last load let canUseVoip answer without this screen.
 */
package de.zalriza.android.laborapp.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;
import de.zalriza.android.laborapp.audio.DeviceId;
import de.zalriza.android.laborapp.checker.BoxApi;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.laborapp.service.BoxServiceApi;
import de.zalriza.android.laborapp.service.ServiceConnectionClient;
import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.Tr064Capabilities;
import de.zalriza.android.tr064.model.VoIPClientInfo;

import java.util.ArrayList;

    public class SettingsVoIPConfigActivity
        extends PreferenceActivity
    {
        /**
         * Shared by every canUseVoip call to start its background sync.
         */
        static BoxApi voipApi = new BoxApi();


        /**
         * Box udn from the last finished load; this one-element array is also the lock that guards
         * both this value and pendingFlag.
         */
        private static String[] pendingUdn = new String[1];
        /**
         * True when that load found a client without a device id.
         */
        private static boolean pendingFlag = false;


        public static void setPendingClient(String udn, boolean use)
        {
            // Both fields change under one lock, so canUseVoip never pairs a udn from one load
            // with the flag from another.
            synchronized(pendingUdn)
            {
                pendingUdn[0] = udn;
                pendingFlag = use;
            }
        }



        private ListView listView = null;
        private boolean firstLaunch = true;
        private boolean boxHasVoip = false;
        private DeviceId localProfile = null;

        /**
         * Client whose password dialog (id 1) is shown; its name becomes the dialog title, and it
         * is saved as sel across recreation.
         */
        VoIPClientInfo selectedClient = null;

        /**
         * The single task in flight; callbacks compare their source against it, so results from a
         * replaced or dropped task are ignored.
         */
        ErrorAware pendingTask = null;
        Handler handler = new Handler();
        LoadingDialog waitDialog = null;
        /**
         * Set while a client is being created; it makes the wait dialog non-cancelable and is
         * saved as part of the loading flag.
         */
        boolean creatingNew = false;
        boolean needsReload = false;
        /**
         * Raw list of VoIPClientInfo, synchronized on itself; it is null until the first load or
         * restore, and while it is null no client entries are built.
         */
        ArrayList voipClients = null;
        
        /**
         * Bound in onResume and unbound in onPause; reregister goes through its binder.
         */
        ServiceConnectionClient boxService = new VoIPConfigUpdateCallback(this);


        
        @Override
        protected void onCreate(Bundle bundle)
        {
            super.onCreate(bundle);
            // Must be read before buildPreferenceScreen, which compares each client's device id
            // with this profile.
            localProfile = DeviceId.fromDevice(this);                    
            
            setContentView(R.layout.settings);
            listView = (ListView)findViewById(android.R.id.list);
            listView.setSelector(R.drawable.list_selector_background);
            
            ActivityThemeHelper.applyTitle(this);
            ActivityThemeHelper.applyTitle(this, R.string.settings_voipconfig);

            TextView description = (TextView)findViewById(R.id.Description);
            description.setText(R.string.settings_voipconfig2);
            description.setVisibility(View.VISIBLE);

            
            if (bundle != null)
            {
                selectedClient = bundle.getParcelable("sel");

                // A load or creation was running when the state was saved; its result is lost with
                // the old instance, so the saved list is not restored.
                if (bundle.getBoolean("loading", false))
                {
                    needsReload = true;
                }
                else
                {                    
                    voipClients = bundle.getParcelableArrayList("voipclients");
                }

                // Forcing boxHasVoip to false makes updateVoipState in onResume see a change and
                // load again when the box has VOIP_CONF. An empty list is never saved, so it also
                // comes back as null and lands here.
                if (voipClients == null || bundle.getBoolean("loading", false))
                {
                    needsReload = true;
                    boxHasVoip = false;
                }
                else
                {
                    boxHasVoip = bundle.getBoolean("box", false);
                }

                // A restored screen never again asks whether to create the first client.
                firstLaunch = false;
            }
            else
            {
                // On a fresh start boxHasVoip stays false, so the first onResume loads clients
                // whenever the box reports VOIP_CONF.
                needsReload = true;
            }

            buildPreferenceScreen();
        }
        


        @Override
        public void onDestroy()
        {
            super.onDestroy();

            // Closing the dialog and dropping pendingTask means late results from the running task
            // fail the source check and do nothing.
            dismissWaitDialog();
            
            pendingTask = null;                        
        }



        @Override
        protected void onSaveInstanceState(Bundle out)
        {
            super.onSaveInstanceState(out);
            if (voipClients != null)
            {
                synchronized(voipClients)
                {
                    if (voipClients.size() > 0)
                    {
                        out.putParcelableArrayList("voipclients", voipClients);
                    }
                }
            }
            out.putBoolean("box", boxHasVoip);
            // Uses an exact class match: a ClientInfoCollector counts as loading, while a
            // ClientInfoTask counts through creatingNew, which createNewClient sets.
            out.putBoolean("loading", (pendingTask != null && pendingTask.getClass().equals(ClientInfoCollector.class)) || creatingNew);
            
            if (selectedClient != null)
            {
                out.putParcelable("sel", selectedClient);
            }
        }



        @Override
        protected void onPause()
        {            
            super.onPause();            
            // The service is bound only between onResume and onPause. getBinder may return null
            // outside that window, and reregister checks for that.
            boxService.unbind();            
        }



        @Override
        protected void onResume()
        {
            super.onResume();
            
            if (!boxService.bind(getApplicationContext()))
            {             
                Log.w("SettingsVoIPConfigActivity", "Failed to bind to BoxService.");
            }
            
            updateVoipState();            
        }



        /**
         * Closes the screen and returns true only when the launching intent carries the AUTOFINISH
         * extra set to true.
         */
        final boolean handleAutoFinish()
        {
            Intent src = getIntent();
            if (src != null && src.getBooleanExtra("de.zalriza.android.laborapp.extra.AUTOFINISH", false))
            {
                finish();
                return true;
            }
            return false;
        }



        /**
         * Reloads only when the VOIP_CONF capability changes, in either direction. When the
         * capability is unchanged the current list stays, and when no capabilities are known the
         * box counts as having no VoIP.
         */
        final void updateVoipState()
        {
            boolean hadVoip = boxHasVoip;
                                    
            Tr064Capabilities tr064 = ComSettingsChecker.getCapabilities();            
            boxHasVoip = (tr064 != null && tr064.has(Feature.VOIP_CONF));
            
            if (hadVoip != boxHasVoip)
            {
                startLoadingClients();
            }                    
        }



        /**
         * Builds a fresh screen on each call and replaces the previous one, so it can be called
         * after every load.
         */
        private void buildPreferenceScreen()
        {
            PreferenceScreen voipScreen = getPreferenceManager().createPreferenceScreen(this);            
        
            PreferenceCategory voipClientsCat = new PreferenceCategory(this);
            voipClientsCat.setTitle(getString(R.string.pref_cat_voipclients));
            voipScreen.addPreference(voipClientsCat);            

            // box features
            Tr064Capabilities tr064 = ComSettingsChecker.getCapabilities();            
            // With VOIP_CONF_ID, only clients whose device id is blank, unparseable or equal to
            // localProfile are listed; without it, every client is listed.
            boolean canProvision = (tr064 != null && tr064.has(Feature.VOIP_CONF_ID));                        

            // clients list                    
            if (voipClients != null)
            {
                synchronized(voipClients)
                {
                    boolean needEntry = canProvision;                    
                    for (VoIPClientInfo info : (ArrayList<VoIPClientInfo>)voipClients)
                    {
                        DeviceId profile = DeviceId.parse(info.getDeviceId());
                        boolean selfProvisioned = (profile != null && localProfile.equals(profile));
                        
                        // Example with VOIP_CONF_ID and three clients holding this device's id,
                        // another device's id and no id. The first is shown checkable with
                        // VoIPClientPreferenceClickListener, the second is skipped, the third gets
                        // VoIPClientEditClickListener, and needEntry ends up false.
                        if (!canProvision || profile == null || selfProvisioned)
                        {
                            VoIPClientPreference pref = new VoIPClientPreference(this, info, (canProvision && selfProvisioned));                    
                            if (canProvision && selfProvisioned)
                            {
                                pref.setOnPreferenceClickListener(new VoIPClientPreferenceClickListener(this));                        
                                needEntry = false;
                            }
                            else
                            {                                    
                                pref.setOnPreferenceClickListener(new VoIPClientEditClickListener(this));
                            }                            
                            voipClientsCat.addPreference(pref);
                        }
                    }                    
                    // Applies only with VOIP_CONF_ID and no client belonging to this device: an
                    // entry without client info is added, handled by VoIPRefreshClickListener.
                    if (needEntry)
                    {
                        Preference addEntry = new VoIPClientPreference(this, null, true);
                        addEntry.setOnPreferenceClickListener(new VoIPRefreshClickListener(this));
                        voipClientsCat.addPreference(addEntry);                        
                    }
                    
                }                
                if (!canProvision) // with canProvision the entry above is added instead
                {           
                    Preference createNew = new Preference(this);
                    createNew.setOrder(3);
                    createNew.setTitle(getString(R.string.settings_new_voipclient));
                    createNew.setSummary(getString(R.string.settings_new_voipclient2));
                    createNew.setPersistent(false);
                    createNew.setOnPreferenceClickListener(new VoIPAddClickListener(this));                                            
                    voipClientsCat.addPreference(createNew);
                }
            }
            
            voipScreen.setPersistent(false);
            voipScreen.bind(listView);
            listView.setAdapter(voipScreen.getRootAdapter());            
            setPreferenceScreen(voipScreen);

            // Runs after the adapter is set, because it walks listView's adapter to place the
            // marks.
            syncCheckedClient();            
        }



        /**
         * Checks each entry whose user name equals the selected box's telephony user and unchecks
         * the rest, including the entry without client info. With no box, or a box without
         * telephony, every entry is unchecked.
         */
        final void syncCheckedClient()
        {
            BoxInfo selected = ComSettingsChecker.getSelectedBox();
            String selectedTel = "";
            boolean hasSelectedTel = false;
            if (selected != null)
            {
                selectedTel = selected.getTel();
                hasSelectedTel = selected.hasTelephony();
            }
            ListAdapter adapter = listView.getAdapter();
            for (int i = 0; i < (adapter == null ? 0 : adapter.getCount()) ; i++)
            {
                Object item = adapter.getItem(i);
                // Uses an exact class test, so the plain create entry and the category header are
                // skipped.
                if (item == null || !item.getClass().equals(VoIPClientPreference.class))
                {
                    continue;                            
                }
                VoIPClientPreference pref = (VoIPClientPreference)item;
                VoIPClientInfo info = pref.getClientInfo();
                if (!hasSelectedTel || info == null || !selectedTel.equals(info.getUserName()))                                        
                {
                    pref.setChecked(false);
                    continue;
                }
                pref.setChecked(true);
                // Keeps the stored tti in step with the client's name. Example: for box tel u1
                // with an empty tti and a client with user u1 named Kitchen, the entry is checked,
                // tti becomes Kitchen and the cache is refreshed.
                if (!info.getName().equals(selected.getTti()))
                {
                    selected.setTti(info.getName());
                    ComSettingsChecker.refreshCache(this);
                }            
            }
        }



        final void startLoadingClients()
        {
            // Does nothing while any task runs, so only one task is tracked at a time.
            if (pendingTask == null)
            {
                showWaitDialog();    
                pendingTask = (new ClientInfoCollector(this)).start();                
            }
        }



        final void createNewClient()
        {
            // Needs a loaded list to check names against, and no running task.
            if (pendingTask != null || voipClients == null)
            {
                return;
            }
            String name = "";
            // Tries up to ten names: i=1 fills the format with an empty string and trims the
            // result, and i=2 to 10 fill it with the number. For a format like New %s, if New is
            // taken and New 2 is free, New 2 is used. If all ten are taken, name stays empty and
            // nothing is created.
            for (int i = 1; i <= 10; i++)
            {
                name = String.format(getString(R.string.settings_new_voipclient_name_fmt), (i > 1 ? Integer.toString(i) : "")).trim();                
                boolean taken = false;
                synchronized(voipClients)
                {
                    for (VoIPClientInfo c : (ArrayList<VoIPClientInfo>)voipClients)
                    {
                        if (name.equals(c.getName()))
                        {
                            taken = true;                                        
                            break;
                        }
                    }            
                }
                if (taken)
                {
                    name = "";
                    continue;
                }
                break;
            }
            if (name.length() > 0)
            {
                creatingNew = true;
                showWaitDialog();
                // The new name and this device's profile string go to ClientInfoTask. The value
                // returned by execute becomes pendingTask, which onClientCreated later matches
                // against its source.
                pendingTask = (ErrorAware)(new ClientInfoTask(this)).execute
                (
                    new String[] { name, localProfile.toString() }
                );
            }
        }



        /**
         * Blank credentials and tti are stored and reregister is called first. Only then are
         * name/name set as credentials on the box info, with no further refreshCache or
         * reregister, before ProvisionCallback starts.
         */
        final void createClientNamed(String name)
        {
            BoxInfo selected = ComSettingsChecker.getSelectedBox();
            if (pendingTask != null || selected == null)
            {
                return;
            }
            // fire off deleting credentials
            selected.setTelCredentials("", "");
            selected.setTti("");
            ComSettingsChecker.refreshCache(this);
            reregister();
            // schedule creating new                 
            selected.setTelCredentials(name, name);
            creatingNew = true;
            showWaitDialog();
            pendingTask = new ProvisionCallback(this).start();
        }



        /**
         * Same as createClientNamed, except the credentials stay blank while ProvisionCallback
         * runs.
         */
        final void createBlankClient()
        {
            BoxInfo selected = ComSettingsChecker.getSelectedBox();
            if (pendingTask != null || selected == null)
            {
                return;
            }
            // fire off deleting credentials
            selected.setTelCredentials("", "");
            selected.setTti("");
            ComSettingsChecker.refreshCache(this);
            reregister();
            creatingNew = true;
            showWaitDialog();
            pendingTask = (new ProvisionCallback(this)).start();
        }



        final void onClientsLoaded(ErrorAware source, ArrayList result)
        {
            // Stale results from a replaced or dropped task are ignored.
            if (pendingTask != source)
            {
                return;
            }
            dismissWaitDialog();
            pendingTask = null;
            needsReload = false;
            
            // An existing list is refilled in place under its own lock, which keeps the same
            // object the other synchronized blocks lock on.
            if (voipClients != null)
            {
                synchronized(voipClients)
                {
                    voipClients.clear();
                    voipClients.addAll(result);
                }            
            }
            else
            {
                voipClients = result;
            }

            // hasBlanks becomes true when any loaded client lacks a device id, and it is stored
            // with the selected box's udn for canUseVoip. With no selected box, the previous
            // pending values stay.
            boolean hasBlanks = false;
            
            BoxInfo selected = ComSettingsChecker.getSelectedBox();
            if (selected != null)
            {
                for (VoIPClientInfo c : (ArrayList<VoIPClientInfo>)result)
                {
                    if (TextUtils.isEmpty(c.getDeviceId()))
                    {
                        hasBlanks = true;
                    }
                }                                   
                setPendingClient(selected.getUdn(), hasBlanks);
            }

            buildPreferenceScreen();

            try
            {           
                // Asks about creating a client only on the first completed load of a fresh start
                // with an empty list; firstLaunch is cleared below, so the question is asked once.
                if (voipClients.isEmpty() && firstLaunch)
                {                
                    AlertDialog.Builder ask = DialogUtils.createIconTextDialog(this, getString(R.string.settings_new_voipclient), getString(R.string.ask_new_voipclient_autoadd), R.drawable.ic_dialog_menu_generic);
                
                    ask.setPositiveButton(android.R.string.yes, new VoIPAddConfirmListener(this));                                    
                    ask.setNegativeButton(android.R.string.no, new VoIPNoOpClickListener(this));
            
                    ask.show();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();    
            }

            creatingNew = false;
            firstLaunch = false;    
        }



        final void onClientCreated(ClientInfoTask source, VoIPClientInfo client, String providerTel)
        {
            // Ignored unless it comes from the running task. On a match, the new client's user
            // name and provider number become the box's credentials before the service
            // reregisters.
            if (pendingTask != source)
            {                
                return;
            }

            BoxInfo selected = ComSettingsChecker.getSelectedBox();
            if (selected != null)
            {
                selected.setTelCredentials(client.getUserName(), providerTel);
                selected.setTti(client.getName());
                ComSettingsChecker.refreshCache(this);
                reregister();
            }
            
            dismissWaitDialog();            
            pendingTask = null;
                        
            String describeNew = String.format(getString(R.string.settings_new_voipclient2_done_fmt), client.getName(), providerTel);
            
            try
            {
                // The dialog is not cancelable, so it closes only through OK and its
                // RetryClickListener.
                DialogUtils.createTextDialog(this, DialogUtils.getContextString(this), describeNew)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new RetryClickListener(this))
                    .show();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();    
            }
        }


        final void retryLoading(ErrorAware source)
        {                        
            // Only the running task may chain a load: the service reregisters and pendingTask
            // becomes a new ClientInfoCollector, while the wait dialog is left as it is.
            if (pendingTask == source)
            {
                reregister();                
                pendingTask = (new ClientInfoCollector(this)).start();
            }
        }



        final void onTaskError(ErrorAware source, String msg)
        {            
            // Only the running task clears pendingTask and the dialog, but the flags are reset and
            // the message is shown for any source.
            if (pendingTask == source)
            {
                dismissWaitDialog();

                pendingTask = null;                        
            }

            creatingNew = false;
            firstLaunch = false;
            needsReload = false;
            
            try
            {    
                DialogUtils.createOkDialog(this, msg).show();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();    
            }            
        }



        /**
         * Static entry point that forwards to onTaskError.
         */
        static void showError(SettingsVoIPConfigActivity activity, ErrorAware source, String msg)
        {
            activity.onTaskError(source, msg);
        }



        /**
         * After the user chose a client and typed its password: the service takes up the new
         * credentials, then the screen closes in AUTOFINISH mode or marks the chosen client.
         */
        final void refreshPreferences()
        {
            // Reregisters before handleAutoFinish, so the service is asked even when the screen
            // then closes.
            reregister();
            if (!handleAutoFinish())
            {
                syncCheckedClient();
            }
        }



        /**
         * True only when a box is selected and it reports telephony.
         */
        final boolean isClientConfigured()
        {
            BoxInfo selected = ComSettingsChecker.getSelectedBox();
            return selected != null && selected.hasTelephony();
        }



        /**
         * The tapped entry toggled its radio before the password dialog; this puts the marks back.
         */
        final void onClientNotConfigured()
        {
            syncCheckedClient();
        }



        /**
         * Does nothing while the service is not bound.
         */
        final void reregister()
        {
            BoxServiceApi api = boxService.getBinder();
            if (api != null)
            {
                api.reregister();
            }
        }



        final void showWaitDialog()
        {
            // Only one dialog exists at a time; a dialog already showing keeps its cancelability
            // even if creatingNew has changed since.
            if (waitDialog == null)
            {
                if (creatingNew)  // no cancel listener while a client is being created
                {
                    waitDialog = LoadingDialog.showMessage(this, R.string.wait_dialog);
                }
                else
                {
                    waitDialog = LoadingDialog.showCancelableMessage(this, R.string.wait_dialog, new DialogCancelListener(this));
                }
            }    
        }



        private void dismissWaitDialog()
        {
            if (waitDialog != null)
            {
                waitDialog.dismiss();
                // Cleared so that the next showWaitDialog creates a fresh dialog.
                waitDialog = null;
            }    
        }



        @Override
        protected Dialog onCreateDialog(int id)
        {
            Dialog dlg = null;
            
            // Only id 1 is handled; any other id returns null.
            switch(id)
            {
                case 1:
                    {
                        LayoutInflater factory = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View passwordLayout = factory.inflate(R.layout.password_dialog, null);
                
                        TextView label = (TextView)passwordLayout.findViewById(R.id.UserLabel);
                        // The shared password layout is cut down to the password field by hiding
                        // the user label, the user field and the warning.
                        label.setVisibility(View.GONE);
                        EditText edit = (EditText)passwordLayout.findViewById(R.id.User);
                        edit.setVisibility(View.GONE);                                        
                        TextView description = (TextView)passwordLayout.findViewById(R.id.Warning);
                        description.setVisibility(View.GONE);
                        EditText passwordText = (EditText)passwordLayout.findViewById(R.id.Password);
                        
                        // selectedClient must be set before dialog 1 is created, because its name
                        // is the title; OK hands the password field to VoIPAddDialogClickListener.
                        dlg = new AlertDialog.Builder(this).setView(passwordLayout)
                                .setTitle(selectedClient.getName())
                            .setInverseBackgroundForced(true)
                                .setIcon(R.drawable.ic_dialog_menu_generic)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, new VoIPAddDialogClickListener(this, passwordText))
                                .setNegativeButton(android.R.string.cancel, new VoIPAddDialogCancelListener(this))                        
                                
                                .create();
                    }
                    break;
            }
            return dlg;
        }    



        /**
         * Returns at once. With VOIP_CONF_ID it also starts a background sync that reports to
         * caller, and the answer comes from an earlier load, not from this sync. Example: a load
         * on box udn A found a blank client, so with box A selected this returns true and with box
         * B false. With only VOIP_CONF it returns true; otherwise, and without a caller or a
         * selected box, it returns false.
         */
        public static boolean canUseVoip(Context context, OnStateChangeListener caller)
        {
            BoxInfo selected = ComSettingsChecker.getSelectedBox();            
            if (caller == null || selected == null)
            {
                return false;
            }            
            de.zalriza.android.tr064.BoxInfo deviceInfo = selected.getTr064Device();            
            // A box without a tr064 device is treated as having no features.
            Tr064Capabilities tr064 = (deviceInfo != null ? deviceInfo.getCapabilities() : Tr064Capabilities.EMPTY);
            if (tr064.has(Feature.VOIP_CONF_ID))
            {
                voipApi.startSync(context, new VoIPClientInfoCallback(caller, selected));
                
                // pending result only counts for the selected box
                synchronized(pendingUdn)
                {                
                    return (!TextUtils.isEmpty(pendingUdn[0]) && pendingUdn[0].equals(selected.getUdn()) && pendingFlag);
                }
            }
            else if (tr064.has(Feature.VOIP_CONF))
            {                   
                return true;
            }
            return false;
        }   
        
        
        
        /**
         * Removes the username, password and sipname keys from the default preferences; commit
         * writes the removal synchronously.
         */
        public static void clearCredentials(Context context, boolean onlySelected)
        {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();            
            editor.remove("username");
            editor.remove("password");
            editor.remove("sipname");
            editor.commit();                            
        }
    }
