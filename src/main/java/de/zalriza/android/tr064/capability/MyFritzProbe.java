package de.zalriza.android.tr064.capability;

import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.Tr064Capabilities;

/**
 * The {@code MyFritzProbe} checks if the server offers the myFRITZ UPnP functions: GetInfo,
 * GetNumberOfServices, GetServiceByIndex, SetServiceByIndex, DeleteServiceByIndex
 */
public class MyFritzProbe extends ServiceProbe {
	@Override
	public boolean isSupported(Tr064Capabilities capabilities) {
		// Either myFRITZ feature makes this probe relevant, since getState can report them
		// separately.
		return capabilities.has(Feature.MY_FRITZ_INFO) || capabilities.has(Feature.MY_FRITZ_SERVICES);
	}

	/**
	 * Creates a new {@code MyFritzProbe} object for checking if the server offers the myFRITZ
	 * functions in its UPnP description.
	 */
	public MyFritzProbe() {
		super.setActionNames(new String[] { "GetInfo", "GetNumberOfServices", "GetServiceByIndex",
				"SetServiceByIndex", "DeleteServiceByIndex" });
	}

	/**
	 * Returns the UPnP features that the server supports.
	 * 
	 * @return A new {@code Tr064Capabilities} object initialized with the server's features
	 */
	@Override
	public Tr064Capabilities getState() {
		Tr064Capabilities state = Tr064Capabilities.EMPTY;

		// GetInfo alone gives MY_FRITZ_INFO; MY_FRITZ_SERVICES also needs all four service
		// actions.
		if (super.actions[0].supported) {
			// A new object is created so that the later add does not alter the shared EMPTY.
			state = new Tr064Capabilities(Feature.MY_FRITZ_INFO);

			for (int i = 1; i < super.actions.length; i++) {
				if (!super.actions[i].supported) {
					// One missing service action returns info only, without the services feature.
					return state;
				}
			}

			state.add(Feature.MY_FRITZ_SERVICES);
		}
		return state;
	}
}
