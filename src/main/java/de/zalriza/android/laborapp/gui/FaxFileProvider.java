/*
 * Read-only content provider that exposes one file, fax.pdf in the app's files directory, whatever
 * URI is asked for. Every data query or change does nothing.
 */
package de.zalriza.android.laborapp.gui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the fax that CallDetailsFaxTask saved in the app's private files (no external storage) to
 * the PDF viewer, read-only, under CONTENT_URI; the viewer reads it through the permission granted
 * with the intent.
 */
public class FaxFileProvider extends ContentProvider {

	static final Uri CONTENT_URI = Uri.parse("content://de.zalriza.android.laborapp.fax/fax.pdf");

	@Override
	public boolean onCreate() {
		// Returning true reports the provider as loaded; there is nothing to set up.
		return true;
	}

	/**
	 * ParcelFileDescriptor.open throws FileNotFoundException when no fax has been saved yet. The
	 * requested mode is never used, so a caller asking for write access still gets a read-only
	 * descriptor.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only the one fax file is served, whatever the path asks for.
		return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), "fax.pdf"), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "application/pdf";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No rows are offered, so callers get a null cursor.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
