package de.zalriza.android.laborapp.gui;

import android.media.MediaPlayer;

/**
 * Verkapselung eines MediaPlayer.OnCompletionListener in einen Runnable, der im UI-Thread ausgefuehrt werden soll.
 */
class PlaybackCompletionRunnable implements Runnable {
	final TamPlaybackTask playbackTask;
	private final MediaPlayer player;
	
	PlaybackCompletionRunnable(TamPlaybackTask playbackTask, MediaPlayer player) {
		this.playbackTask = playbackTask;
		this.player = player;
	}
	
	public void run() {
		// This uses the same guard as the error path: a stale completion from a replaced or
		// torn-down task is ignored.
		if (playbackTask.activity.currentTask == this.playbackTask && playbackTask.player == player) {
			playbackTask.onDownloadComplete();
		}
	}
}
