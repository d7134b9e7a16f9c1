package de.zalriza.android.laborapp.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

/**
 * Applies an enable or disable request to a component only when its effective state would change.
 */
public class ComponentToggler {

	/**
	 * Enables or disables a receiver component, changing the setting only if
	 * its current state differs from the requested one.
	 */
	@SuppressWarnings("rawtypes")
	public static void setComponentEnabled(Context context, Class clazz, boolean enabled) throws PackageManager.NameNotFoundException {
		int finalState;
		ComponentName component = new ComponentName(context, clazz);

		if (enabled) {
			finalState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		} else {
			finalState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		}

		PackageManager pm = context.getPackageManager();
		int currentState = pm.getComponentEnabledSetting(component);

		// Default state: take the state declared in the manifest
		if (currentState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
			// Without GET_DISABLED_COMPONENTS, a receiver disabled in the manifest is not found
			// and NameNotFoundException is thrown.
			ActivityInfo info = pm.getReceiverInfo(component, PackageManager.GET_META_DATA | PackageManager.GET_DISABLED_COMPONENTS);
			if (info.enabled) {
				currentState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
			} else {
				currentState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
			}
		}
		if (currentState != finalState) {
			// DONT_KILL_APP keeps the app's process running while the setting changes.
			pm.setComponentEnabledSetting(component, finalState, PackageManager.DONT_KILL_APP);
		}
	}


}
