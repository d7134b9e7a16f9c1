/*
 * Downloads a fax into a file and opens it as a PDF in an external viewer. openOutputStream picks
 * where the download goes. It uses a fax.pdf in the external files directory when one can be
 * created, otherwise a private app file, and it records the matching Uri in fileUri. onPreExecute
 * puts the activity into LOADING. handleResult resets that state and then, only while this task is
 * still the activity's currentTask, starts the viewer or shows an error dialog.
 */
package de.zalriza.android.laborapp.gui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ExternalStorage;
import de.zalriza.android.tr064.error.SslException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Diese Klasse dient dem Herunterladen der FAX. Sie oeffnet nach dem erfolgreichen Download die
 * PDF-Datei in einem externen Betrachter.
 */
class CallDetailsFaxTask extends DownloadTask {

	final CallDetailsActivity activity;
	/**
	 * Set only by openOutputStream and used as the data of the viewer intent; it stays null if no
	 * stream was ever opened.
	 */
	private Uri fileUri;

	CallDetailsFaxTask(CallDetailsActivity activity) {
		super(activity);
		fileUri = null;
		this.activity = activity;
	}

	@Override
	protected FileOutputStream openOutputStream() throws FileNotFoundException {
		// External storage is tried first. A null return means storage is not mounted, no
		// directory was found or the file could not be created.
		FileOutputStream stream = createExternalFile();
		if (stream == null) {
			activity.deleteFile("fax.pdf");
			// Private; the viewer reads it through FaxFileProvider.
			stream = activity.openFileOutput("fax.pdf", Context.MODE_PRIVATE);
			fileUri = FaxFileProvider.CONTENT_URI;
		}
		return stream;
	}

	@Override
	protected void onPreExecute() {
		activity.setPlaybackState(PlaybackState.LOADING);
	}

	private FileOutputStream createExternalFile() {
		FileOutputStream stream = null;
		// Without mounted external storage the method returns null, and the caller falls back to
		// private storage.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File extDir = ExternalStorage.resolveExternalFilesDir(activity);
			if (extDir != null) {
				try {
					File faxdat = new File(extDir, "fax.pdf");
					// A file left from an earlier fax is removed before a new stream is opened on
					// the same name.
					if (faxdat.exists()) {
						faxdat.delete();
					}
					FileOutputStream fax = new FileOutputStream(faxdat);
					// fileUri is set only after the stream has opened, so a failure here leaves it
					// for the private fallback to set.
					fileUri = Uri.fromFile(faxdat);
					stream = fax;
				} catch (Exception t) {
					Log.w("CallDetailsActivity", "Cannot create file on external storage " + extDir.getPath());
					t.printStackTrace();
				}
			}
		}
		return stream;
	}

	@Override
	protected void onPostExecute(Exception result) {
		handleResult(result);
	}

	@Override
	public void onDownloadComplete() {
		activity.setPlaybackState(PlaybackState.IDLE);
		// The field is cleared only while it still points here, so a newer task started meanwhile
		// keeps its slot.
		if (activity.currentTask == this) {
			activity.currentTask = null;
		}
	}

	/**
	 * Only the task that is still current acts on its result. A replaced task neither resets the
	 * playback state nor opens a viewer or dialog.
	 */
	protected void handleResult(Exception result) {
		super.onPostExecute(result);
		// This check must come before onDownloadComplete, which sets currentTask to null and would
		// make the check fail.
		if (activity.currentTask == this) {
			onDownloadComplete();
			String errorMsg = null;
			if (result == null) {
				try {
					Intent faxViewer = new Intent(Intent.ACTION_VIEW);
					faxViewer.setDataAndType(fileUri, "application/pdf");
					// Grants the viewer read access to the content URI used for the private copy.
					faxViewer.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					activity.startActivity(faxViewer);
				} catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
					errorMsg = activity.getString(R.string.error_fax_view);
				}
			} else if (SslException.isSslError(result)) {
				errorMsg = SslException.describeError(activity, result);
			} else {
				errorMsg = activity.getString(R.string.soap_tranfer_failed);
			}
			// A null message means the viewer started. An empty text from describeError also shows
			// no dialog.
			if (!TextUtils.isEmpty(errorMsg)) {
				DialogUtils.createOkIconDialog(activity, errorMsg, android.R.drawable.ic_dialog_alert).show();
			}
		}
	}

}
