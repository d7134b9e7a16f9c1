/*
 * One fetcher runs per answering-machine index, and all of them share the result array, the
 * one-element finished flag (which is also their lock) and the runner's done counter. Each stores
 * its TamInfo at its own index. A box fault counts as a missing machine, not as an error.
 */
package de.zalriza.android.laborapp.checker;

import android.content.Context;

import de.zalriza.android.tr064.error.SoapFaultException;
import de.zalriza.android.tr064.model.TamInfo;
import de.zalriza.android.tr064.tam.GetTamInfoAction;

import java.util.ArrayList;

/**
 * Fetches one answering machine. The fetcher that finishes last, or the first one that fails,
 * delivers to the refresh queue; finished[0] keeps the others from delivering again.
 */
class TamFetcher implements Runnable {

	final ParallelRunner runner;
	final BoxApi owner;
	private final int index;
	private final Context context;
	private final TamInfo[] result;
	private final boolean[] finished;

	TamFetcher(ParallelRunner runner, BoxApi owner, int index, Context context, TamInfo[] result, boolean[] finished) {
		this.runner = runner;
		this.owner = owner;
		this.index = index;
		this.context = context;
		this.result = result;
		this.finished = finished;
	}

	@Override
	public void run() {
		Exception error = null;
		TamInfo info = null;
		try {
			info = new GetTamInfoAction(new CheckerContext(context), index).execute();
		} catch (SoapFaultException ex) {
			// The box has no answering machine with this index.
		} catch (Exception ex) {
			error = ex;
		}

		boolean deliver = false;
		synchronized (finished) {
			result[index] = info;
			runner.done++;
			// Example: with five fetchers and no errors, only the one that raises done to 5
			// delivers. If the second fetcher fails first, it delivers the error, and later
			// finishers see finished[0] already set.
			if (!finished[0] && (error != null || runner.done == result.length)) {
				finished[0] = true;
				deliver = true;
			}
		}

		// Delivery happens outside the lock, so listeners run without holding it.
		if (deliver) {
			if (error != null) {
				BoxApi.refreshQueue.deliver(null, error);
			} else {
				// Only the answering machines the box has.
				ArrayList<TamInfo> found = new ArrayList<TamInfo>();
				for (TamInfo tam : result) {
					if (tam != null)
						found.add(tam);
				}
				BoxApi.refreshQueue.deliver(found.toArray(new TamInfo[found.size()]), null);
			}
		}
	}
}
