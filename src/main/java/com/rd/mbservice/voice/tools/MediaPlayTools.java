/*
 * Owns at most one MediaPlayer. Each playVoice releases the previous one, and the player is also
 * released on completion or failure, which leaves the field null.
 */
package com.rd.mbservice.voice.tools;

import android.media.MediaPlayer;

/** Plays one voice file at a time. */
public class MediaPlayTools {

	private MediaPlayer mediaPlayer;

	public void playVoice(String path, final MediaPlayer.OnCompletionListener listener) {
		stop();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player is released before the caller's listener runs, so isPlaying()
					// already returns false inside it.
					stop();
					if (listener != null) {
						listener.onCompletion(mp);
					}
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			stop();
		}
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public void stop() {
		if (mediaPlayer != null) {
			try {
				// stop throws IllegalStateException on a player that never reached a playable
				// state. It is ignored so that release still runs.
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
