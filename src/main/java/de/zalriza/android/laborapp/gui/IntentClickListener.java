package de.zalriza.android.laborapp.gui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import de.zalrefen.adapter.StartActivityListener;

/**
 * Starts the intent supplied by the given class if it is an intent provider,
 * otherwise leaves the click to the base listener.
 */
public class IntentClickListener extends StartActivityListener {
	
	/**
	 * Creates a click listener.
	 * The given class will be checked, if it is an intent provider.
	 * If so, the method showIntent will be called if the element is clicked.
	 * @param activityClass The activity to start.
	 */
	public IntentClickListener(Class<?> activityClass) {
		super(activityClass);
	}

	@Override
	public void onClick(View v) {
		
		// Only interfaces the class itself declares are checked. A provider that inherits the
		// interface from a superclass falls through to the base listener.
		for (Class<?> cl : activityClass.getInterfaces()) {
			if (IntentProvider.class.equals(cl)) {
				try {
					
					// showIntent is called as a static method, so the receiver is null. A null
					// Intent starts nothing, and any lookup or start failure is only logged.
					Intent intent=(Intent) activityClass.getMethod("showIntent", Context.class)
							.invoke(null,v.getContext())
							;
					
					if (intent!=null) {
						v.getContext().startActivity(intent);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A provider never reaches the base listener, even when its intent could not be
				// started.
				return;	
			}
		}
		
		super.onClick(v);
	}

}
