package de.zalriza.android.laborapp.audio;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Common code to access object storage on external volumes.
 */
public class ExternalStorage {
	/**
	 * Copy of the context method, which is normally available on SDK 8+.
	 * Using this local method this feature can be used on earlier Android versions.
	 * @param context Application context
	 * @return Directory on external storage volume for files created by the current application,
	 * only the current application, for example a mounted SD card. The path to the returned directory is
	 * {@code [external storage volume]/Android/data/[application package]/files/}.
	 */
	public static File resolveExternalFilesDir(Context context) {
		// The method is looked up by reflection so this class still loads on platforms without it.
		if(Build.VERSION.SDK_INT >= 8) {
			try {
				// context.getExternalFilesDir(String)
				return (File)context.getClass().getMethod("getExternalFilesDir", String.class).invoke(context, new Object[] { null });
			} catch (Exception e) {
				// This also covers a null context, because the NullPointerException from
				// getClass() is caught here.
				throw new IllegalArgumentException("Cannot call method on argument context.", e);
			}
		} else {
			if(context == null) {
				throw new IllegalArgumentException("Argument context must not be null");
			}

			// is the external storage available for read-write?
			boolean mounted = false;
			String storageState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(storageState)) {
				mounted = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
				// A read-only volume is still used, but the directory is not created, so it is
				// returned only if it already exists.
				mounted = false;
			} else {
				return null;
			}

			// build path platform independent
			File path = new File(
				Environment.getExternalStorageDirectory(),
				String.format("Android/data/%s/files/",
					context.getApplicationContext().getPackageName()));
			try {
				// create the path on the first call
				if(mounted && !path.exists())
				{
					// The mkdirs result is not checked; the exists and isDirectory test below
					// decides the outcome.
					path.mkdirs();
				}

				// test for correct creation
				if(path.exists() && path.isDirectory()) {
					return path;
				}
			} catch(SecurityException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
