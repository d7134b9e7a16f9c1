package de.zalriza.android.laborapp.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.laborapp.boxes.BoxInfoList;

import java.util.ArrayList;

/**
 * An activity to show some dialogs.
 */
public class DialogActivity extends Activity {
	/**
	 * Show the login dialog.
	 * @param parent The context.
	 * @param udn The UDN of the box to log in.
	 * @param warning The error string.
	 * @param anonymousLogin Whether to remove the user field.
	 */
    public static void showLoginDialog(Context parent, String udn, String warning, boolean anonymousLogin) {
        Intent intent = new Intent(parent, DialogActivity.class);
		// A non-activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK.
		// SINGLE_TOP with CLEAR_TOP reuses a running instance, which then receives the intent in
		// onNewIntent instead of being created again.
		if (Activity.class.isAssignableFrom(parent.getClass())) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // dialog type 1: login
        intent.putExtra("de.zalriza.android.laborapp.gui.DialogActivity.DIALOG", 1)
        		.putExtra("de.zalriza.android.laborapp.gui.DialogActivity.UDN", udn)
        		.putExtra("de.zalriza.android.laborapp.gui.DialogActivity.ANONYMOUS_LOGIN", anonymousLogin);
        // The warning is only put when non-empty. Without it, onPrepareDialog hides the warning
        // view.
        if (! TextUtils.isEmpty(warning)) {
            intent.putExtra("de.zalriza.android.laborapp.gui.DialogActivity.WARNING", warning);
        }
        parent.startActivity(intent);
    }

    /**
     * Show a message dialog.
     * @param parent The context.
     * @param title The dialog title.
     * @param messageText The message text.
     * @param iconId The icon resource.
     * @param error Whether the message is an error.
     */
    public static void showMessageDialog(Context parent, String title, String messageText, int iconId, boolean error) {
    	Intent intent = new Intent(parent, DialogActivity.class);
		if (Activity.class.isAssignableFrom(parent.getClass())) {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// dialog type 3: error, 2: message
		intent.putExtra("de.zalriza.android.laborapp.gui.DialogActivity.DIALOG", error ? 3 : 2)
				.putExtra("de.zalriza.android.laborapp.gui.DialogActivity.TITLE", title)
				.putExtra("de.zalriza.android.laborapp.gui.DialogActivity.TEXT", messageText)
				.putExtra("de.zalriza.android.laborapp.gui.DialogActivity.ICON", iconId);
		parent.startActivity(intent);
    }

	/** The handler used to post dialogs. */
    private Handler handler = new Handler();

    /** The queue of intents. Dialogs will be shown in succession. */
    ArrayList<Intent> intentQueue = new ArrayList<Intent>();

	/**
	 * Show the correct dialog.
	 * @param savedInstanceState The SavedInstanceState Bundle.
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // On a fresh start the launching intent becomes the head of the queue and its dialog is
        // shown immediately. A missing type gives 0, which onCreateDialog does not handle.
        if (savedInstanceState == null) {
            Intent intent = this.getIntent();
            intentQueue.add(intent);
            showDialog(intent.getIntExtra("de.zalriza.android.laborapp.gui.DialogActivity.DIALOG", 0));
        } else {
            ArrayList extra = savedInstanceState.getParcelableArrayList("intents");
            if (extra != null) {
                intentQueue.addAll(extra);
            }
            // An empty restored queue means no dialog is pending, so the activity closes.
            if (intentQueue.isEmpty()) {
                finish();
            } else {
                // Set the current intent extras so that the correct
                // dialog is shown.
                setIntent(intentQueue.get(0));
            }
        }
	}

	/**
	 * Save the intent queue in order to show all soon-to-be-shown dialogs after
	 * flipping the orientation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // The whole queue, head included, is saved so pending dialogs survive recreation. Intents
        // are Parcelable, which makes this list storable.
        outState.putParcelableArrayList("intents", intentQueue);
	}

	/**
	 * Queue a new intent, namely the one describing the dialog that should be
	 * shown.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
        // Incoming intents are only appended. getIntent() is left unchanged, so the dialog on
        // screen keeps reading the head's extras.
        intentQueue.add(intent);
	}

	/**
	 * Post the given dialog type to the handler.
	 * @param dialog The dialog type.
	 */
    final void showDialogDelayed(int dialog) {
        // Posting defers showing the dialog until the current callback has returned.
        handler.post(new DialogQueueRunnable(this, dialog));
    }

    /**
     * Show a new dialog.
     * @param dialog The dialog type.
     */
	@Override
	protected Dialog onCreateDialog(final int dialog) {
		super.onCreateDialog(dialog);

		AlertDialog alertDialog = null;

		// For managed dialogs this runs once per type and the dialog is cached. Per-show values
		// are therefore set again in onPrepareDialog.
		switch (dialog) {
            case 3: // error
            case 2: { // message
                Intent intent = this.getIntent();
                String title = intent.getStringExtra("de.zalriza.android.laborapp.gui.DialogActivity.TITLE");
                // A null title falls back to the context string. A missing icon falls back to
                // icon22.
                alertDialog = DialogUtils.createIconTextDialog(this,
                        (title == null) ? DialogUtils.getContextString(this) : title,
                        intent.getStringExtra("de.zalriza.android.laborapp.gui.DialogActivity.TEXT"),
                        intent.getIntExtra("de.zalriza.android.laborapp.gui.DialogActivity.ICON", R.drawable.icon22))
                        .setPositiveButton(android.R.string.ok, new DialogDismissClickListener(this, dialog))
                        .create();
                break;
            }
            case 1: { // login
                LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(
                        LAYOUT_INFLATER_SERVICE);
                View content = inflater.inflate(R.layout.password_dialog, null);
                EditText password = (EditText) content.findViewById(R.id.Password);
                EditText user = (EditText) content.findViewById(R.id.User);
                alertDialog = (new AlertDialog.Builder(this))
                        .setTitle(R.string.pref_address)
                        .setIcon(R.drawable.ic_dialog_menu_generic)
                        .setCancelable(false)
                        .setInverseBackgroundForced(true)
                        .setView(content)
                        .setPositiveButton(android.R.string.ok, new DialogLoginClickListener(this, password, user))
                        .setNegativeButton(android.R.string.cancel, new DialogReconnectClickListener(this))
                        .create();
                break;
            }
            // Types other than 1, 2 and 3 get no dialog.
            default:
                break;
        }

		// Created here, so onPrepareDialog finds the content views even on hosts that prepare
		// a managed dialog before creating it.
		if (alertDialog != null)
			alertDialog.create();
		return alertDialog;
	}

	/**
	 * Setup the newly shown dialog.
	 * @param dialog The dialog type.
	 * @param dialogView The actual View instance.
	 */
	@Override
	protected void onPrepareDialog(int dialog, Dialog dialogView) {
		super.onPrepareDialog(dialog, dialogView);
		switch (dialog) {
            case 3: // error
            case 2: // message
                // Only exact AlertDialog instances are refreshed. A queued message reuses the
                // cached dialog of its type, so title, icon and text are replaced here.
                if (dialogView.getClass().equals(AlertDialog.class)) {
                    Intent intent = this.getIntent();
                    String title = intent.getStringExtra("de.zalriza.android.laborapp.gui.DialogActivity.TITLE");
                    dialogView.setTitle((title == null) ? DialogUtils.getContextString(this) : title);
                    ((AlertDialog) dialogView)
                            .setIcon(intent.getIntExtra("de.zalriza.android.laborapp.gui.DialogActivity.ICON",
                            R.drawable.icon22));
                    DialogUtils.findMessageView((AlertDialog) dialogView)
                            .setText(intent.getStringExtra("de.zalriza.android.laborapp.gui.DialogActivity.TEXT"));
                }
                break;
            case 1: { // login
                Intent intent = this.getIntent();
                EditText password = (EditText) dialogView.findViewById(R.id.Password);
                // The cached login dialog keeps earlier input, so the password is cleared on every
                // show.
                password.setText("");

                TextView userLabel = (TextView) dialogView.findViewById(R.id.UserLabel);
                EditText user = (EditText) dialogView.findViewById(R.id.User);
                // An anonymous login hides the user field and relabels the password as the box
                // password.
                if (intent.getBooleanExtra("de.zalriza.android.laborapp.gui.DialogActivity.ANONYMOUS_LOGIN", false)) {
                    userLabel.setVisibility(View.GONE);
                    user.setVisibility(View.GONE);
                    ((TextView) dialogView.findViewById(R.id.PasswordLabel)).setText(R.string.password_box);
                } else {
                    BoxInfo info;
                    userLabel.setVisibility(View.VISIBLE);
                    user.setVisibility(View.VISIBLE);

                    // The box is only looked up when one is configured. The UDN extra selects it.
                    BoxInfoList boxList = (ComSettingsChecker.getCacheManager().hasContext()) ?
                            ComSettingsChecker.getCacheManager().getBoxes() : null;
                    info = (boxList == null) ? null :
                            boxList.findBox(intent.getStringExtra("de.zalriza.android.laborapp.gui.DialogActivity.UDN"),
                            false);
                    // Without a known box or stored username the field is emptied, which also
                    // clears earlier input. Otherwise the stored name is preselected so typing
                    // replaces it.
                    if ((info == null) || TextUtils.isEmpty(info.getUsername())) {
                        user.setText("");
                    } else {
                        user.setText(info.getUsername());
                        user.selectAll();
                    }
                }

                TextView warning = (TextView) dialogView.findViewById(R.id.Warning);
                String warningExtra = intent.getStringExtra("de.zalriza.android.laborapp.gui.DialogActivity.WARNING");
                // Hiding the view when there is no warning keeps an earlier warning from lingering
                // on the reused dialog.
                if (! TextUtils.isEmpty(warningExtra)) {
                    warning.setVisibility(View.VISIBLE);
                    warning.setText(warningExtra);
                } else {
                    warning.setVisibility(View.GONE);
                }
            }
		}
	}
}
