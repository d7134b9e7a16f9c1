/*
 * Shows the Wi-Fi network the phone is on and, when the selected box returns WLAN data, the box's
 * SSID, a five-step signal icon and the bandwidth. While the screen is resumed, a Timer runs
 * WlanPollTask every refreshInterval. startScan runs one WlanInfoTask at a time when the box
 * reports WLAN_CONF, and onScanSucceeded or onScanFailed store the outcome in wlanInfo, ignoring
 * any task that is not the current scanTask. updateViews renders wlanInfo and falls back to the
 * phone's own SSID. canShow and showIntent offer the screen only while the active network is
 * Wi-Fi.
 */
package de.zalriza.android.laborapp.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;
import de.zalriza.android.laborapp.checker.BoxApi;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.laborapp.sipua.ui.Receiver;
import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.Tr064Capabilities;
import de.zalriza.android.tr064.model.WLANInfo;

import java.util.Timer;

    public class WlanTesterActivity
        extends Activity
        implements IntentProvider
    {
        /**
         * Poll period in milliseconds, used as the Timer's repeat period and as the first delay
         * when data is already known.
         */
        private int refreshInterval = 2000;

        BoxApi client = new BoxApi();

        private Timer refreshTimer = null;
        
        Handler handler = new Handler();    
        /**
         * The current scan; it is cleared on completion and in onPause, after which a late result
         * fails the source check.
         */
        WlanInfoTask scanTask = null;
        LoadingDialog waitDialog = null;

        /**
         * Last box result, kept across recreation; null means only the phone's own SSID is shown.
         */
        WLANInfo wlanInfo = null;
        private View ssidView;
        private View wlanInfoView;
        private TextView ssidText;
        private ImageView signalImage;
        private TextView bandwidthText;


        
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            
            setContentView(R.layout.wlantester);
            
            ActivityThemeHelper.applyTitle(this);
            ActivityThemeHelper.applyTitle(this, R.string.wlantester_label);

            ssidView = findViewById(R.id.SsidView);
            wlanInfoView = findViewById(R.id.WlaninfoView);
            ssidText = (TextView)findViewById(R.id.Ssid);
            signalImage = (ImageView)findViewById(R.id.Signal);
            bandwidthText = (TextView)findViewById(R.id.Bandwidth);

            if (savedInstanceState != null)
            {
                // A restored result lets onResume skip the wait dialog and wait a full period
                // before the first poll.
                wlanInfo = savedInstanceState.getParcelable("info"); 
            }
        }



        @Override
        protected void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            if (wlanInfo != null)
            {
                outState.putParcelable("info", wlanInfo);
            }
        }

        

        @Override
        protected void onResume()
        {
            super.onResume();
            
            if (wlanInfo == null)
            {
                showWaitDialog();
            }            
            updateViews();
            
            // A new Timer is created on each resume, since the one cancelled in onPause cannot
            // schedule again. The first run comes after 200 ms when nothing is known, otherwise
            // after 2000 ms, and then every 2000 ms.
            refreshTimer = new Timer();
            refreshTimer.schedule(new WlanPollTask(this), (wlanInfo == null ? 200 : refreshInterval), refreshInterval);
        }



        @Override
        protected void onPause()
        {
            super.onPause();
            
            refreshTimer.cancel();
            // Forgetting the task lets a later startScan begin a fresh scan, and the old task's
            // result is ignored.
            scanTask = null;
            dismissWaitDialog();
        }        

        
        
        final void startScan()
        {
            // Only one scan runs at a time; later calls do nothing until it ends or onPause clears
            // it.
            if (scanTask != null)
            {
                return;
            }

            Tr064Capabilities tr064 = ComSettingsChecker.getCapabilities();
            // Without capabilities or WLAN_CONF, no scan is made and the view falls back to the
            // phone's SSID.
            if (tr064 == null || !tr064.has(Feature.WLAN_CONF))
            {
                dismissWaitDialog();
                wlanInfo = null;
            }
            else
            {                
                scanTask = (WlanInfoTask)(new WlanInfoTask(this)).execute();
            }
            
            updateViews();
        }



        final void onScanFailed(WlanInfoTask source)
        {
            if (scanTask != source)
            {
                return;
            }
            scanTask = null;
            dismissWaitDialog();
            
            // A failed scan drops the old result, so earlier box data is not shown again.
            wlanInfo = null;
            updateViews();
        }



        final void onScanSucceeded(WlanInfoTask source, WLANInfo result)
        {
            if (scanTask != source)
            {
                return;
            }
            scanTask = null;
            dismissWaitDialog();        
                        
            this.wlanInfo = result;
            updateViews();
        }                


        
        private void updateViews()
        {
            // The box view is used only when there is a result and a numeric signal range with max
            // at least min. A missing box or device, numbers that cannot be parsed, or an inverted
            // range all fall back to the local view.
            boolean onAvailableBox = (wlanInfo != null);
            int minQuality = 0;
            int maxQuality = 0;
            if (onAvailableBox)
            {
                try
                {
                    BoxInfo selected = ComSettingsChecker.getSelectedBox();
                    // tr064.BoxInfo keeps the X_AVM-DE_SignalStrength range in these two fields.
                    minQuality = Integer.parseInt(selected.getTr064Device().getSignalStrengthMin());
                    maxQuality = Integer.parseInt(selected.getTr064Device().getSignalStrengthMax());
                    if (maxQuality < minQuality)
                    {
                        onAvailableBox = false;
                    }
                }
                catch (Exception ex)
                {
                    onAvailableBox = false;
                }
            }
            if (!onAvailableBox)
            {
                WifiManager wm = (WifiManager)getBaseContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo localInfo = wm.getConnectionInfo();
                // The phone's own connection: the SSID row is hidden when no SSID is reported.
                String ssid = (localInfo == null ? null : localInfo.getSSID());
                if (TextUtils.isEmpty(ssid))
                {
                    ssidView.setVisibility(View.GONE);
                }
                else
                {
                    ssidView.setVisibility(View.VISIBLE);
                    ssidText.setText(ssid);
                }
                wlanInfoView.setVisibility(View.GONE);
            }
            else
            {
                ssidView.setVisibility(View.VISIBLE);
                ssidText.setText(wlanInfo.getSsid());

                // Splits the range into five steps by integer division and compares strictly.
                // Example, range 0 to 100: levels is 20, so 81 and up shows signal_5, 61 to 80
                // signal_4, 41 to 60 signal_3, 21 to 40 signal_2, 1 to 20 signal_1, and 0 or less
                // signal_0. When min equals max, levels is 0 and any value above min shows
                // signal_5.
                int levels = (maxQuality - minQuality)  / 5 ;
                int signalMark = R.drawable.signal_0;
                
                if (wlanInfo.getSignalStrength() > (minQuality + 4 * levels))
                {
                    signalMark = R.drawable.signal_5;
                }
                else if (wlanInfo.getSignalStrength() > (minQuality + 3 * levels))
                {
                    signalMark = R.drawable.signal_4;
                }
                else if (wlanInfo.getSignalStrength() > (minQuality + 2 * levels))
                {
                    signalMark = R.drawable.signal_3;
                }
                else if (wlanInfo.getSignalStrength() > (minQuality + 1 * levels))
                {
                    signalMark = R.drawable.signal_2;
                }
                else if (wlanInfo.getSignalStrength() > minQuality)
                {
                    signalMark = R.drawable.signal_1;
                }                
                signalImage.setImageResource(signalMark);                

                // The bandwidth text is cleared when the reported bandwidth is zero or negative.
                String bandwidth = (wlanInfo.getBandwidth() > 0 ? String.format(getString(R.string.wlan_bandwidth_fmt), Integer.toString(wlanInfo.getBandwidth())) : "");
                bandwidthText.setText(bandwidth);

                wlanInfoView.setVisibility(View.VISIBLE);
            }
        }       
    
    
            
        private void showWaitDialog()
        {
            if (waitDialog == null)
            {                
                // Cancelable, with a WlanCancelListener that holds this activity.
                waitDialog = LoadingDialog.showCancelableMessage(this, R.string.wait_dialog, new WlanCancelListener(this));
            }    
        }
        
        
        
        private void dismissWaitDialog()
        {
            if (waitDialog != null)
            {
                waitDialog.dismiss();
                waitDialog = null;
            }    
        }    



        @Override
        public boolean onCreateOptionsMenu(Menu menu)
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.wlantester_menu, menu);
            return true;
        }



        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
            switch (item.getItemId())
            {
                case R.id.Help:
                    DialogHelper.showHelp(this);
                    break;
                case R.id.About:
                    DialogHelper.showAbout(this);
                    break;
            }
            // Reports every item as handled, including ids not listed.
            return true;    
        }


        
        public static Intent showIntent(Context context)
        {
            // Returns null when canShow is false, so callers must check the result.
            return (canShow() ? new Intent(context, WlanTesterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) : null);
        }


        
        public static Boolean canShow()
        {
            // Relies on Receiver.appContext being set; having no active network counts as not
            // being on Wi-Fi.
            ConnectivityManager connMan = (ConnectivityManager)Receiver.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = connMan.getActiveNetworkInfo();
            return (active != null && active.getType() == ConnectivityManager.TYPE_WIFI);
        }
    }
