/*
 * Stand-in for the Vitamio player (io.vov.vitamio), which no registry serves: only the members the
 * app calls, handing the work on to Android's own android.widget.VideoView and MediaController.
 */
package io.vov.vitamio.widget;

import android.content.Context;

/** Play/pause and seek controls: Android's MediaController. */
public class MediaController extends android.widget.MediaController {
	public MediaController(Context context) {
		super(context);
	}
}
