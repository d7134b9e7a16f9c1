/*
 * Handles a media player error on the UI thread. Playback ends through onDownloadComplete and an
 * error dialog appears only if the task is still the activity's current task and still owns the
 * failing player.
 */
package de.zalriza.android.laborapp.gui;

import android.media.MediaPlayer;

import de.zalriza.android.laborapp.R;

/**
 * Verkapselung eines MediaPlayer.OnErrorListener in einen Runnable, der im UI-Thread ausgefuehrt werden soll.
 */
class PlaybackErrorRunnable implements Runnable {
	final TamPlaybackTask playbackTask;
	private final MediaPlayer player;
	
	PlaybackErrorRunnable(TamPlaybackTask playbackTask, MediaPlayer player) {
		this.playbackTask = playbackTask;
		this.player = player;
	}
	
	public void run() {
		if (playbackTask.activity.currentTask == this.playbackTask && playbackTask.player == player) {
			playbackTask.onDownloadComplete();
			DialogUtils.createOkIconDialog(playbackTask.activity, playbackTask.activity.getString(R.string.error_tam_mediaplayer), android.R.drawable.ic_dialog_alert).show();				
		}
	}
}
