package de.zalriza.android.laborapp.audio;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import de.zalriza.android.laborapp.R;

/**
 * Glue class between the Android dialog system and the specific logic for a phone list
 * context menu.
 */
class CallOptionClickListener implements DialogInterface.OnClickListener {
	CallOptionClickListener(
		CallNumberClickListener dialerStarter,
		View anchorView,
		Context context)
	{
		this.owner = dialerStarter;
		this.anchorView = anchorView;
		this.context = context;
	}

	/**
	 * Handles menu actions.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the index into the items array built in showCallOptions; any other value is
		// ignored.
		switch(which) {
		case 0: // call now
			// Reuses the normal click path, so the same routing and empty-number check apply.
			owner.onClick(anchorView);
			break;
		case 1: // Copy to clipboard
			ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			// The clip label is empty; only the number text is copied.
			clipboard.setPrimaryClip(ClipData.newPlainText("", owner.number));
			Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	// context for property and clipboard access
	private final Context context;

	// implements the actual logic of the context menu
	final CallNumberClickListener owner;

	// one of possibly several anchor views for triggering logic when some menu entry is clicked
	private final View anchorView;
}
