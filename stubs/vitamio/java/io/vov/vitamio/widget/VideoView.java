/*
 * Stand-in for the Vitamio player (io.vov.vitamio), which no registry serves: only the members the
 * app calls, handing the work on to Android's own android.widget.VideoView and MediaController.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

/** The video surface: Android's VideoView, with Vitamio's listener types and settings. */
public class VideoView extends android.widget.VideoView {

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		// Each callback gets a new MediaPlayer wrapper, so two callbacks never see the same
		// object; Vitamio passes its one player every time.
		setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				l.onPrepared(new MediaPlayer(mp));
			}
		});
	}

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
		setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				l.onCompletion(new MediaPlayer(mp));
			}
		});
	}

	/** Vitamio's decoding quality; Android's player chooses its own, so there is nothing to set. */
	public void setVideoQuality(int quality) {
	}

	/** Vitamio's subtitle display; Android's VideoView shows only subtitle tracks added to it, and the app adds none. */
	public void setSubShown(boolean shown) {
	}

	/**
	 * Vitamio's scaling of the picture in the view (layout 0 = original size, aspectRatio 0 = the
	 * video's own). Android's VideoView keeps the video's aspect ratio within its bounds, so the view
	 * is only laid out again for the new size.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		requestLayout();
	}
}
