/*
 * Builds FRITZApp with BoxService declared unbindable, so the screen runs without a bound service.
 * It then checks the started service, the registration switch and the dashboard, and follows the
 * dashboard's navigation by click and by D-pad.
 */
package de.zalriza.android.laborapp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.service.BoxService;
import de.zalriza.android.laborapp.sipua.ui.SipRegistration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher activity opens the main screen, starts the service and switches registration on. */
@RunWith(RobolectricTestRunner.class)
public class FRITZAppTest {

	@Test
	public void mainScreenOpensWithLauncherItems() {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName service = new ComponentName(app, BoxService.class);
		// With the service unbindable nothing binds, so the test sees only the start request.
		shadowOf(app).declareComponentUnbindable(service);
		FRITZApp main = Robolectric.buildActivity(FRITZApp.class).setup().get();

		assertEquals(service, shadowOf(app).getNextStartedService().getComponent());
		assertTrue(SipRegistration.isEnabled(app));
		GridView dashboard = (GridView) main.findViewById(R.id.DashBoard);
		List<CharSequence> labels = new ArrayList<>();
		// Labels are read in grid child order, so the order of the three items is part of the
		// check.
		for (int i = 0; i < dashboard.getChildCount(); i++)
			labels.add(((TextView) dashboard.getChildAt(i).findViewById(R.id.launcher_text)).getText().toString());
		assertEquals(Arrays.asList(app.getString(R.string.calllog_label), app.getString(R.string.phonebook_label),
			app.getString(R.string.features_label)), labels);
		assertTrue(main.findViewById(R.id.StatusBox).isShown() && main.findViewById(R.id.StatusSip).isShown());
		assertTrue(main.findViewById(R.id.RecentCalls).isShown());
		assertTrue(((Dialpad) main.findViewById(R.id.dtmf_dialer)).isOpened());

		// Cell 0 opens the call log.
		dashboard.getChildAt(0).findViewById(R.id.launcher_button).performClick();
		assertEquals(CallLogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// D-pad centre on the selected cell opens its screen once, for the key's down and up
		dashboard.setSelection(1);
		// Lets the selection take effect before the keys are sent.
		shadowOf(Looper.getMainLooper()).idle();
		dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(PhoneBookActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Nothing else was started, so the down and up events together opened exactly one screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
