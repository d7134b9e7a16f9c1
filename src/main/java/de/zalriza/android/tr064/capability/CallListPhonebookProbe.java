package de.zalriza.android.tr064.capability;

import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.Tr064Capabilities;

/**
 * The {@code CallListPhonebookProbe} checks if the server offers the call list and the
 * phonebook actions.
 */
public class CallListPhonebookProbe extends ServiceProbe {
	@Override
	public boolean isSupported(Tr064Capabilities capabilities) {
		// Either feature makes this probe relevant, since getState reports them independently.
		return capabilities.has(Feature.CALLLIST) || capabilities.has(Feature.PHONEBOOK);
	}

	/**
	 * Creates a new {@code CallListPhonebookProbe} object for checking if the server offers
	 * the call list and phonebook actions in its UPnP description.
	 */
	public CallListPhonebookProbe() {
		super.setActionNames(new String[] { "GetCallList", "GetPhonebookList", "GetPhonebook" });
	}

	/**
	 * Returns the UPnP features that the server supports.
	 * 
	 * @return A new {@code Tr064Capabilities} object initialized with the server's features
	 */
	@Override
	public Tr064Capabilities getState() {
		// Starts from a new object because features are added to it below.
		Tr064Capabilities state = new Tr064Capabilities();

		if (super.actions[0].supported) {
			state.add(Feature.CALLLIST);
		}

		// Phonebook needs both the list and the fetch action, while the call list needs only
		// GetCallList.
		if (super.actions[1].supported && super.actions[2].supported) {
			state.add(Feature.PHONEBOOK);
		}
		return state;
	}
}
