package de.zalriza.android.laborapp.sipua.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.sipua.SipUserAgent;

/**
 * Call screen: the number, the call state and a hang-up button. Closes when the call ends.
 */
public class InCallActivity extends Activity implements View.OnClickListener {

	/** The screen while it is in front, or null. */
	static InCallActivity visible;

	private TextView number;
	private TextView state;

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
		Button hangup = new Button(this);
		hangup.setText(R.string.sipua_hangup);
		hangup.setOnClickListener(this);
		layout.addView(hangup);
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		visible = this;
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (visible == this)
			visible = null;
	}

	/** Shows the current call state; finishes the screen when no call is left. */
	static void refresh() {
		InCallActivity screen = visible;
		if (screen == null)
			return;
		if (Receiver.callState == SipUserAgent.CALL_IDLE) {
			screen.finish();
			return;
		}
		screen.number.setText(Receiver.callNumber);
		screen.state.setText(Receiver.callState == SipUserAgent.CALL_ACTIVE ? R.string.sipua_call_active
			: R.string.sipua_call_calling);
	}

	@Override
	public void onClick(View view) {
		Receiver.getEngine(this).closeAllCalls();
	}
}
