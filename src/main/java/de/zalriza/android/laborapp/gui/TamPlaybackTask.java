/*
 * Downloads an answering machine message into the private file tam-message and plays it with a
 * MediaPlayer. onPreExecute creates the player and sets LOADING. downloadToFile runs the inherited
 * download and then starts playback on the worker thread. onPostExecute reports errors, and the
 * player's completion and error callbacks are posted to the UI thread. The activity's currentTask
 * tells whether this task still owns the screen, and onDownloadComplete resets the state, releases
 * the player and deletes the file.
 */
package de.zalriza.android.laborapp.gui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.tr064.error.SslException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * AsyncTask, der eine Anrufbeantworter-Nachricht in eine
 * lokale Datei laedt und anschliessend abspielt.
 */
class TamPlaybackTask extends DownloadTask implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Set once playback starts, so a later failure is reported as a player error rather than a
	 * transfer error.
	 */
	private boolean playing = false;
	MediaPlayer player = null;
	
	TamPlaybackTask(CallDetailsActivity activity) {
		super(activity);
	}
	
	/**
	 * Stoppt den Player, gibt ihn frei und loescht die Audio-Datei.
	 */
	public void onDownloadComplete() {
		this.activity.setPlaybackState(PlaybackState.IDLE);
		
		// Task bei der Activity abmelden:
		if (this.activity.currentTask == this) {
			this.activity.currentTask = null;
		}
		
		// Player freigeben und Audio-Datei loeschen:
		MediaPlayer activePlayer = this.player;
		// The field is cleared before release, so a posted callback comparing player with its own
		// player no longer matches and does nothing.
		if (activePlayer != null) {
			this.player = null;
			if (activePlayer.isPlaying()) {
				activePlayer.stop();
			}
			activePlayer.release();
		}
		activity.deleteFile("tam-message");
	}
	
	@Override
	protected FileOutputStream openOutputStream() throws FileNotFoundException {
		activity.deleteFile("tam-message");
		return activity.openFileOutput("tam-message", Context.MODE_PRIVATE);
	}
	
	@Override
	protected void onPreExecute() {
		this.playing = false;
		
		this.player = new MediaPlayer();
		this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		this.player.setOnErrorListener(this);
		this.player.setOnCompletionListener(this);
		
		this.activity.setPlaybackState(PlaybackState.LOADING);
	}
	
	@Override
	protected Exception downloadToFile(String... targetUrl) {
		Exception error = super.downloadToFile(targetUrl);
		// Playback starts only if the download worked and the activity hasn't switched to another
		// task meanwhile.
		if (error == null && this.activity.currentTask == this) {
			this.playing = true;
			this.activity.setPlaybackState(PlaybackState.PLAYING);
			Uri amrUri = Uri.fromFile(new File(activity.getFilesDir(), "tam-message"));
			FileInputStream audioInput = null;
			try {
				audioInput = activity.openFileInput("tam-message");
				// The player reads the app-private file through its descriptor; the stream is
				// closed in finally after start has returned or failed.
				this.player.setDataSource(audioInput.getFD());
				this.player.prepare();
				this.player.start();
			} catch (Exception ex) {
				error = ex;
				Log.e("CallDetailsActivity", "Could not play " + amrUri);
				ex.printStackTrace();
			} finally {
				if (audioInput != null) {
					try {
						audioInput.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		return error;
	}
	
	@Override
	protected void onPostExecute(Exception result) {
		reportError(result);
	}
	
	protected void reportError(Exception result) {
		super.onPostExecute(result);
		
		if (result != null && this.activity.currentTask == this) {
			this.activity.setPlaybackState(PlaybackState.IDLE);
			String message;
			if (SslException.isSslError(result)) {
				message = SslException.describeError(this.activity, result);
			} else {
				message = this.activity.getString((this.playing) ? R.string.error_tam_mediaplayer : R.string.soap_tranfer_failed);
			}
			onDownloadComplete();
			DialogUtils.createOkIconDialog(activity, message, android.R.drawable.ic_dialog_alert).show();
		}
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		this.activity.runOnUiThread(new PlaybackErrorRunnable(this, mp));
		// Returning true marks the error as handled, so the player doesn't also call onCompletion.
		return true;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		this.activity.runOnUiThread(new PlaybackCompletionRunnable(this, mp));
	}
}
