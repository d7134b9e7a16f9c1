package de.zalriza.android.laborapp.gui;

import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.tr064.model.Call;
import de.zalriza.android.tr064.model.CallLog;
import de.zalriza.android.tr064.model.CallType;
import de.zalrefen.adapter.ItemListAdapter;

import java.util.ArrayList;

/**
 * List-Adapter, der die Bereitstellung und Aktualisierung einser Anrufliste
 * vornimmt.
 */
class CallLogAdapter extends ItemListAdapter {

	final CallLogActivity activity;

	@Override
	public View bindView(Object data, View reuse, ViewGroup root) {
		return buildCallView((Call)data, reuse, root);
	}

	/**
	 * UNSPECIFIED takes every call. Any other type keeps only the matching calls, in list order.
	 */
	public CallLogAdapter(CallLogActivity activity, CallLog callList, CallType type) {
		super();
		this.activity = activity;
		if (type == CallType.UNSPECIFIED) {
			this.addAllItems(callList.getCalls());
		} else {
			for (Call call : (ArrayList<Call>)callList.getCalls()) {
				if (call.matchesType(type)) {
					this.addItem(call);
				}
			}
		}
	}

	/**
	 * Merges in place: the k-th matching call overwrites item k only if they differ, extra calls
	 * are appended, and surplus items are removed. Example: 5 items and 3 matches leave pos at 2,
	 * so items 3 and 4 are removed. With no matches, pos stays -1 and the list is emptied,
	 * including any progress placeholder.
	 */
	public void refreshCalls(CallLog callList, CallType type) {
		int pos = -1;
		for (Call call : (ArrayList<Call>)callList.getCalls()) {
			/*
			 * Suche die Stelle im Model dieses Adapters,
			 * an der der naechste (falls uebereinstimmend) einzufuegende
			 * Eintrag steht (oder einzufuegen ist):
			 */
			if (call.matchesType(type)) {
				pos++;
				if (pos < this.getCount()) {
					if (!call.equals(this.getItem(pos))) {
						this.setItem(pos, call);
					}
				} else {
					this.addItem(call);
				}
			}
		}
		/*
		 * Entferne Eintraege, die nur bis einschliesslich Position pos im Model stehen sollten,
		 * aber (wenn auch nur durch Veraltetheit) darueber hinaus stehen:
		 */
		while (this.getCount() > pos + 1) {
			// Removing from the end keeps the remaining indices valid.
			this.removeItem(this.getCount()-1);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Haengt einen Platzhalter-Eintrag an, der als
	 * Fortschrittsanzeige dargestellt wird.
	 */
	public void addProgressItem() {
		// buildCallView recognises the placeholder by this device name together with type
		// UNSPECIFIED.
		Call dummy = new Call();
		dummy.setDeviceName("progress-dummy");
		addItem(dummy);
		this.notifyDataSetChanged();
	}


	public View buildCallView(Call call, View view, ViewGroup root) {
		CallLogViewHolder holder;
		// A holder is created once per new row and stored as its tag, and reused rows bring theirs
		// along.
		if (view == null) {
			view = View.inflate(activity.getBaseContext(), R.layout.t_callloglistitem, null);

			holder = new CallLogViewHolder(this, view);
			view.setTag(holder);

		} else {
			holder = (CallLogViewHolder)view.getTag();
		}

		/*
		 * Deblende die Views aus, die bei diesem Eintrag ungebraucht sind:
		 */
		if (call.getType() == CallType.UNSPECIFIED && "progress-dummy".equals(call.getDeviceName())) {
			holder.contentView.setVisibility(View.GONE);
			// The first time progress is shown, the stub is inflated and the holder keeps the
			// inflated view. After that, the view is only made visible.
			if (holder.progressView.getClass().equals(ViewStub.class)) {
				holder.progressView = ((ViewStub)holder.progressView).inflate();
			} else {
				holder.progressView.setVisibility(View.VISIBLE);
			}
		} else {
			holder.contentView.setVisibility(View.VISIBLE);
			holder.progressView.setVisibility(View.GONE);

			/*
			 * Fuelle die View mit den Daten des Anrufs:
			 */
			holder.typeIcon.setImageDrawable(call.getIcon(activity.getBaseContext()));

			String number = call.getDisplayNumber();

			// An empty display number is shown as the "unknown" string.
			if (number.length() == 0) {
				number = activity.getBaseContext().getString(R.string.unknown);
			}

			// A blank name moves the number onto the name line and clears the number line, so
			// reused rows keep no old text.
			if (call.getRemoteName().trim().length() == 0) {
				holder.nameView.setText(number);
				holder.numberView.setText("");
			} else {
				holder.nameView.setText(call.getRemoteName());
				holder.numberView.setText(number);
			}
			// The time is shown relative to now, at minute granularity and abbreviated.
			holder.infoView.setText(DateUtils.getRelativeTimeSpanString(
					call.getDate().getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
					DateUtils.FORMAT_ABBREV_RELATIVE));
		}

		return view;
	}

}
