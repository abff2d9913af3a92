/*
 * Stand-in for the Vitamio player (io.vov.vitamio), which no registry serves: only the members the
 * app calls, handing the work on to Android's own android.widget.VideoView and MediaController.
 */
package io.vov.vitamio;

/** The player as its listeners see it: Android's MediaPlayer underneath. */
public class MediaPlayer {
	public final android.media.MediaPlayer player;

	/**
	 * Wraps an Android player that is handed in; Vitamio's MediaPlayer is built from a Context and
	 * does its own decoding, while this one has no playback calls, so listeners reach those
	 * through player.
	 */
	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}
}
