package de.zalriza.android.laborapp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.Preference;

import de.zalriza.android.laborapp.BoxRig;
import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen on a connected box: its host, the VoIP entry with the phone name, CLIR resetting CLIR-once. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void showsTheConnectedBoxAndItsVoipClient() throws Exception {
		BoxRig rig = new BoxRig("127.0.0.1");
		try {
			rig.connect();
			SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			String voip = screen.getString(R.string.settings_voipconfig);
			rig.await(() -> BoxRig.find(screen.getPreferenceScreen(), voip) != null);

			assertEquals(String.format(screen.getString(R.string.pref_address2_connected_fmt), "127.0.0.1"),
				BoxRig.find(screen.getPreferenceScreen(), screen.getString(R.string.pref_address)).getSummary().toString());
			assertEquals(ComSettingsChecker.getSelectedBox().getTti(),
				BoxRig.find(screen.getPreferenceScreen(), voip).getSummary().toString());

			rig.api.setClirOnce(true);
			Preference clir = BoxRig.find(screen.getPreferenceScreen(), screen.getString(R.string.settings_clir));
			clir.getOnPreferenceChangeListener().onPreferenceChange(clir, true);
			assertFalse(rig.api.isClirOnce());
		} finally {
			rig.stop();
		}
	}
}
