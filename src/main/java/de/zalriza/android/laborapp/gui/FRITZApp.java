/*
 * Runs the main dashboard screen: a launcher grid, recent calls, a DTMF dialpad drawer with call
 * and redial buttons, and the options menu. It ties the UI to BoxService in two ways. It sends
 * commands with startService intents, such as CALL with the dialed number. It also holds a binding
 * from onResume to onPause, which the CLIR menu and error clearing use. The resumed flag, set and
 * cleared by the same lifecycle callbacks, keeps the deprecation and wifi sleep policy hints from
 * appearing while the screen is not in front. Communication errors are kept in comError, saved
 * across recreation, and shown through the DIALOG_COM_ERROR managed dialog.
 */
package de.zalriza.android.laborapp.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;
import de.zalriza.android.laborapp.audio.ClirPreference;
import de.zalriza.android.laborapp.audio.ComponentToggler;
import de.zalriza.android.laborapp.checker.CheckResult;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.service.BootCompletedReceiver;
import de.zalriza.android.laborapp.service.BoxService;
import de.zalriza.android.laborapp.service.BoxServiceApi;
import de.zalriza.android.laborapp.service.ComErrorMessage;
import de.zalriza.android.laborapp.service.ServiceCommand;
import de.zalriza.android.laborapp.service.ServiceConnectionClient;
import de.zalriza.android.laborapp.sipua.SipUserAgent;
import de.zalriza.android.laborapp.sipua.ui.Receiver;
import de.zalriza.android.laborapp.sipua.ui.SipRegistration;

/**
 * Main activity of the application. Provides the main user interface.
 */
public class FRITZApp extends Activity {
    /**
     * Call list view; it is refreshed in onResume, its updates stop in onPause, and it is released
     * in onDestroy.
     */
    private RecentCallsView recentCalls = null;

    /** GridView maintaining the main menu */
    GridView dashboard = null;

    /** Customizable DTMF Dialpad */
    Dialpad dialpad = null;

    /** Whether the activity is actually resumed */
    boolean resumed = false;

    /** Stored flag; when set, the deprecation hint is not shown */
    boolean deprecated = false;

    /** Stored flag; when set, the wifi sleep policy hint is not shown */
    boolean wifiPolicy = false;

    /** UI handler that runs the status display */
    Handler handler = new Handler();

    /** The UI update implementation running on the UI handler */
    StatusDisplay refreshTask = null;

    /** Selected TAM number, empty or null if none is selected. */
    String tamNumber = null;

    /**
     * Last error passed to showComError; it feeds DIALOG_COM_ERROR and is written to and restored
     * from the instance state bundle, so the dialog text survives recreation.
     */
    private ComErrorMessage comError = null;

    /**
     * Binding to BoxService, made in onResume and dropped in onPause; getBinder() can return null
     * when no connection exists, so every use checks for null.
     */
    private ServiceConnectionClient boxServiceBinder = new ConnectionHandler(this);

    /**
     * Called when the activity is created.
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        ActivityThemeHelper.apply(this);

        if (savedInstanceState != null) {
            // Restored before any dialog is rebuilt, so a com error dialog recreated by the system
            // after rotation still has its text.
            comError = savedInstanceState.getParcelable(BUNDLE_COM_ERROR);
        }

        deprecated = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("depricated", false);

        wifiPolicy = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("wifi-policy", false);

        dashboard = (GridView)findViewById(R.id.DashBoard);
        // Landscape gets four grid columns; in portrait the column count stays as the layout
        // defines it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dashboard.setNumColumns(4);
        }
        dashboard.setAdapter(new LauncherGridAdapter(this));
        dashboard.setOnKeyListener(new GridLauncherKeyListener(this));

        recentCalls = (RecentCallsView)findViewById(R.id.RecentCalls);

        refreshTask = new StatusDisplay(this);

        // Starting the activity turns SIP registration on and starts the service; the Exit menu
        // item reverses both steps and the receiver switch below.
        SipRegistration.setEnabled(this, true);

        startService(new Intent(this, BoxService.class));

        try {
            ComponentToggler.setComponentEnabled(this, BootCompletedReceiver.class, true);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("FRITZApp", "Failed to enable BootCompletedReceiver", e);
        }

        dialpad = (Dialpad)findViewById(R.id.dtmf_dialer);
        dialpad.setEnableNonDtmfInput(true);

        if (savedInstanceState != null) {
            // Only an open dialpad's text was saved (see onSaveInstanceState), so a closed dialpad
            // comes back with an empty string.
            dialpad.setText(savedInstanceState.getString("dialpad"));
        }

        dialpad.setInitiallyOpen(true);
        final ImageButton control = (ImageButton)findViewById(R.id.SlideDialpad);
        // The drawer starts open, so the control first shows the close icon; the two drawer
        // listeners swap the icon on each open or close.
        control.setImageResource(R.drawable.btn_dialpadclose);
        dialpad.setOnDrawerCloseListener(new DialpadOpenIconUpdater(this, control));
        dialpad.setOnDrawerOpenListener(new DialpadCloseIconUpdater(this, control));
        dialpad.setOnTamListener(new TamDialer(this));
        control.setOnClickListener(new ControlClickListener(this));

        Button callnow = (Button)findViewById(R.id.CallNow);
        callnow.setOnClickListener(new MainClickListener(this));

        ImageButton redial = (ImageButton)findViewById(R.id.Redial);
        redial.setOnClickListener(new RedialClickListener(this));
    }

    /**
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        // Called before super.onResume(), so the call list is refreshed before the resumed flag is
        // set.
        recentCalls.refresh();

        super.onResume();

        resumed = true;

        // While a SIP call is not idle, the call screen is brought up over this one.
        if (Receiver.callState != SipUserAgent.CALL_IDLE) {
            Receiver.showCallScreen();
        }

        // start status update
        handler.post(refreshTask);

        // Rereads the selected TAM number on each resume, so a change made in settings enables or
        // disables TAM input on return.
        updateTamState();

        boolean ret = boxServiceBinder.bind(getApplicationContext());
        if (!ret) {
            Log.w("FRITZApp", "Failed to bind to BoxService.");
        }
    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();

        resumed = false;

        recentCalls.stopUpdates();

        // Pairs with the bind in onResume; after this, getBinder() may return null and the CLIR
        // and error code fall back to their defaults.
        boxServiceBinder.unbind();
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        recentCalls.release();

        super.onDestroy();
    }

    /**
     * Updates the TAM input state of the Dialpad from the selected TAM number.
     */
    final void updateTamState() {

        tamNumber = TamPreference.getSelectedNumber();
        // An empty or null TAM number turns TAM input off, so it cannot be used without a selected
        // TAM.
        dialpad.setEnableTamInput(!TextUtils.isEmpty(tamNumber));
    }

    /**
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The binder may be null here if the service is not connected yet; the one-time CLIR flag
        // then counts as false.
        BoxServiceApi boxService = boxServiceBinder.getBinder();

        boolean clirOnce = false;

        if (boxService != null) {
            clirOnce = boxService.isClirOnce();
        }

        // The title shows the on text when the stored CLIR preference equals the one-time flag;
        // for example, preference enabled and no one-time flag gives true == false, false, so
        // R.string.menu_clir_off is shown.
        boolean clirOn = ClirPreference.isEnabled(this) == clirOnce;

        MenuItem item = menu.findItem(R.id.Clir);
        item.setTitle(clirOn ? R.string.menu_clir_on : R.string.menu_clir_off);
        return true;
    }

    /**
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case R.id.About:
            DialogHelper.showAbout(this);
            break;

        case R.id.Help:
            DialogHelper.showHelp(this);
            break;

        case R.id.Clir:
            BoxServiceApi boxService = boxServiceBinder.getBinder();

            if (boxService != null) {
                // Flips the one-time CLIR flag in the service; without a binding the item does
                // nothing.
                boxService.setClirOnce(!boxService.isClirOnce());
            }

            break;

        case R.id.Settings:
            startActivity(new Intent(this, SettingsActivity.class));
            break;

        case R.id.Exit:
            // Done in the same order as onCreate but with false: registration off, service
            // started, boot receiver disabled, then the activity finishes.
            SipRegistration.setEnabled(this, false);

            startService(new Intent(this, BoxService.class));

            try {
                ComponentToggler.setComponentEnabled(this, BootCompletedReceiver.class, false);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FRITZApp", "Failed to disable BootCompletedReceiver", e);
            }

            finish();
            break;

        default:
            break;
        }

        return true;
    }

    /**
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case DIALOG_DEPRECATED:

            dialog = DialogUtils.createTextDialog(this,
                                                  getString(R.string.labor_depricated_title),
                                                  getString(R.string.labor_depricated))
                     .setCancelable(false)
                     .setPositiveButton(android.R.string.ok,
                                        new DeprecatedDialogListener(this)).create();
            break;

        case DIALOG_WIFI_POLICY:

            // From API 17 apps cannot change the wifi sleep policy, so only an OK button is
            // offered; older versions get yes, no and a cancel listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                dialog = DialogUtils.createTextDialog(this,
                                                      DialogUtils.getContextString(this),
                                                      getString(R.string.wifi_policy_hint_readonly)).setCancelable(false).
                                                      setPositiveButton(android.R.string.ok,
                                                                        new WifiPolicyConfirmListener(this)).create();
            } else {

                dialog = DialogUtils.createTextDialog(this,
                                                      DialogUtils.getContextString(this),
                                                      getString(R.string.wifi_policy_hint)).
                                                      setPositiveButton(android.R.string.yes,
                                                                        new WifiSleepPolicyDialogListener(this)).
                                                      setNegativeButton(android.R.string.no,
                                                                        new WifiPolicyDialogListener(this)).setOnCancelListener(new PolicyCancelListener(this)).create();
            }
            break;

        case DIALOG_COM_ERROR:

            // When no error is stored, no dialog object is created for this id.
            if (comError != null) {

                dialog = DialogUtils.createTextDialog(this, comError.getTitle(), comError.getMessage()).
                         create();
            }
            break;

        default:
            break;
        }

        return dialog;
    }

    /**
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // A null or closed dialpad saves an empty string, so a half-typed number in a closed
        // drawer is dropped on recreation.
        state.putString("dialpad", dialpad == null || !dialpad.isOpened() ? "" : dialpad.getText());

        state.putParcelable(BUNDLE_COM_ERROR, comError);
    }

    /**
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The dialpad gets the key first; only keys it does not consume reach the CALL-key
        // handling and then the default activity handling.
        boolean consume = dialpad == null ? false : dialpad.onKey(null, keyCode, event);

        if (!consume) {
            switch (keyCode) {
            // The hardware call key acts like the Call button.
            case KeyEvent.KEYCODE_CALL:
                handleDialAction();
                return true;

            default:
                break;
            }
        }

        if (!consume) {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    /**
     * Shows a communication error. Password errors with a UDN open the login dialog instead.
     */
    void showComError(ComErrorMessage msg) {
        BoxServiceApi boxService = boxServiceBinder.getBinder();

        if (boxService != null) {
            // The error is cleared in the service before it is shown, even when the login dialog
            // appears in its place.
            boxService.clearError(msg);
        }

        // A password error with a non-empty UDN opens the login dialog instead. comError stays
        // unchanged and no error dialog appears.
        if (msg.getResult() == CheckResult.FRITZBOX_PASSWORD) {
            String udn = msg.getUdn();
            if (!TextUtils.isEmpty(udn)) {
                DialogActivity.showLoginDialog(this, udn, msg.getWarning(), msg.isAnonymousLogin());
                return;
            }
        }

        Log.d("FRITZApp", "onError: " + msg.getTitle());

        comError = msg;

        // The dialog is built once from comError; removing it first rebuilds it with this text.
        removeDialog(DIALOG_COM_ERROR);
        showDialog(DIALOG_COM_ERROR);
    }

    /**
     * Handles the Action of the Call button in the main UI.
     */
    void handleDialAction() {
        // Empty input means redial: insertLastNumber fills in the last number and the drawer opens
        // only if that produced text. For example, empty text with last number "123" fills in
        // "123" and opens a closed dialpad.
        if (dialpad != null) {
            String number = dialpad.getText();
            if (TextUtils.isEmpty(number)) {
                dialpad.insertLastNumber(this);

                if (!dialpad.isOpened() && (!TextUtils.isEmpty(dialpad.getText()))) {
                    dialpad.open();
                }
                return;
            }

            // The input is cleared before the magic code check, so the code never stays visible.
            dialpad.setText("");

            // Typing exactly MAGIC_SETTINGS and pressing call opens SettingsTestActivity instead
            // of dialing.
            if (MAGIC_SETTINGS.equals(number)) {
                startActivity(new Intent(this, SettingsTestActivity.class));
                return;
            }

            dialNumber(number);
        }
    }


    /**
     * Dial the specified number.
     *
     * @param number The string that shall be dialed.
     */
    void dialNumber(String number) {
        // Any old error dialog is discarded so a new failure from this call is shown with fresh
        // text.
        removeDialog(DIALOG_COM_ERROR);

        // The command travels as the ordinal of ServiceCommand.CALL together with the number and a
        // flag marking this screen as the sender.
        startService(new Intent(this, BoxService.class).
                           putExtra("de.zalriza.android.laborapp.service.COMMAND", ServiceCommand.CALL.ordinal()).
                           putExtra("de.zalriza.android.laborapp.service.NUMBER", number).
                           putExtra("de.zalriza.android.laborapp.service.FRITZ_APP", true));
    }

    /**
     * Shows the deprecation hint unless it is suppressed, otherwise checks the wifi sleep policy.
     */
    final void checkDeprecated() {
        // The deprecation hint takes precedence; the wifi check runs only if the hint was not
        // shown.
        if (resumed && (!deprecated)) {
            showDialog(DIALOG_DEPRECATED);

        } else {
            checkWifiPolicy();
        }
    }

    /**
     * Shows the wifi sleep policy hint when the box is ready and wifi is allowed to sleep.
     */
    final void checkWifiPolicy() {
        if (resumed && !wifiPolicy) {

            if (ComSettingsChecker.isBoxReady()) {
                // A missing setting reads as -1, which is not NEVER, so the hint is shown as well.
                // From API 17 the policy lives in Settings.Global.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                     ? Settings.Global.getInt(getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY, -1)
                     : Settings.System.getInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, -1)) != Settings.Global.WIFI_SLEEP_POLICY_NEVER) {
                    showDialog(DIALOG_WIFI_POLICY);
                }
            }
        }
    }

    /**
     * Dial string compared with the dialpad text in handleDialAction.
     */
    private static final String MAGIC_SETTINGS = "**##**1";

    /**
     * Managed dialog ids for showDialog and onCreateDialog; each must be distinct.
     */
    private static final int DIALOG_WIFI_POLICY = 1;

    private static final int DIALOG_COM_ERROR = 2;

    private static final int DIALOG_DEPRECATED = 3;

    /**
     * Bundle key for comError in onSaveInstanceState and onCreate.
     */
    private static final String BUNDLE_COM_ERROR = "comerror";

}
