/*
 * Shows a call screen built in code and kept in step with the static call state in Receiver. The
 * resumed instance registers itself in the static visible field. Receiver.setState posts refresh
 * to the main thread, which rewrites the texts, swaps the buttons and finishes the screen once the
 * state is idle. Button presses go to the engine returned by Receiver.getEngine.
 */
package de.zalriza.android.laborapp.sipua.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.BuildHelper;
import de.zalriza.android.laborapp.gui.SettingsExtendedActivity;
import de.zalriza.android.laborapp.sipua.SipUserAgent;

/**
 * Call screen: the number, the call state, Answer and Decline while a call rings, else a hang-up
 * button. Closes when the call ends.
 */
public class InCallActivity extends Activity implements View.OnClickListener {

	/** The screen while it is in front, or null. */
	static InCallActivity visible;

	private TextView number;
	private TextView state;
	private Button hangup, answer, decline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		number = new TextView(this);
		number.setTextSize(28);
		layout.addView(number);
		state = new TextView(this);
		layout.addView(state);
		hangup = button(layout, R.string.sipua_hangup);
		answer = button(layout, R.string.sipua_answer);
		decline = button(layout, R.string.sipua_decline);
		setContentView(layout);
	}

	/**
	 * Creates a button with the given string resource, sends its clicks to this activity's onClick
	 * and appends it to the layout, so the buttons appear in creation order.
	 */
	private Button button(LinearLayout layout, int text) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(this);
		layout.addView(button);
		return button;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered before refresh so that refresh, which reads visible, draws this screen at
		// once and finishes it if the call already ended while it was starting.
		visible = this;
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the field only while it still points at this instance, so a newer screen that has
		// already resumed stays registered.
		if (visible == this)
			visible = null;
	}

	/** Shows the current call state; finishes the screen when no call is left. */
	static void refresh() {
		InCallActivity screen = visible;
		if (screen == null)
			return;
		// Does nothing else when no screen is in front; the next onResume calls refresh and picks
		// up the state then.
		if (Receiver.callState == SipUserAgent.CALL_IDLE) {
			screen.finish();
			return;
		}
		// Any state other than idle, ringing or active shows the calling text, e.g. CALL_CALLING
		// (1) gives sipua_call_calling with the hang-up button visible.
		boolean ringing = Receiver.callState == SipUserAgent.CALL_RINGING;
		boolean active = Receiver.callState == SipUserAgent.CALL_ACTIVE;
		screen.number.setText(Receiver.callNumber);
		screen.state.setText(ringing ? R.string.sipua_call_ringing
			: active ? R.string.sipua_call_active : R.string.sipua_call_calling);
		screen.hangup.setVisibility(ringing ? View.GONE : View.VISIBLE);
		screen.answer.setVisibility(ringing ? View.VISIBLE : View.GONE);
		screen.decline.setVisibility(ringing ? View.VISIBLE : View.GONE);
		if (BuildHelper.isLegacyDevice())
			screen.darken(active);
	}

	/** While a call is up the screen goes dark, or only dims with the Extended setting "dimm only". */
	private void darken(boolean active) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// 0.1f dims to a tenth of full brightness; BRIGHTNESS_OVERRIDE_NONE hands control back to
		// the system setting once the call is no longer active.
		params.screenBrightness = !active ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
			: SettingsExtendedActivity.isDimmOnly(this) ? 0.1f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
		getWindow().setAttributes(params);
	}

	/** Answer takes the ringing call; Decline and Hang up end it. */
	@Override
	public void onClick(View view) {
		// Anything but Answer calls closeAllCalls, so Decline and Hang up end every call the
		// engine holds, not just one.
		if (view == answer)
			Receiver.getEngine(this).answerCall();
		else
			Receiver.getEngine(this).closeAllCalls();
	}
}
