/*
 * Stand-in for the Vitamio player (io.vov.vitamio), which no registry serves: only the members the
 * app calls, handing the work on to Android's own android.widget.VideoView and MediaController.
 */
package io.vov.vitamio;

import android.app.Activity;

/** Vitamio unpacks its decoders first; Android's player has its own, so they are always there. */
public class LibsChecker {
	public static boolean checkVitamioLibs(Activity activity, int msgId, int rawId) {
		// Always true, and msgId and rawId go unused, so the caller is never stopped here; Vitamio
		// returns false while its decoders are not yet unpacked, after sending the user to the
		// screen that unpacks them.
		return true;
	}
}
