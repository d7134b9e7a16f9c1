/*
 * Button handler of the fallback dialog; the flag given at construction decides whether a click
 * starts or cancels the fallback through the activity.
 */
package de.zalriza.android.laborapp.service;

import android.content.DialogInterface;

/**
 * The yes and no buttons of the mobile fallback question.
 */
class MobileFallbackClickListener implements DialogInterface.OnClickListener {

	final MobileFallbackActivity activity;
	private final boolean fallback;

	MobileFallbackClickListener(MobileFallbackActivity activity, boolean fallback) {
		this.activity = activity;
		this.fallback = fallback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (fallback)
			activity.startFallback();
		else
			activity.cancelFallback();
	}
}
