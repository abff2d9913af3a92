/*
 * Locates and creates the app's folders under its external files directory. getFolder returns null
 * when Context.getExternalFilesDir gives null, as it does with no external storage mounted, and
 * createRalreBexTVFolder builds each folder in turn.
 */
package com.ralrebex.qgs.util;

import android.content.Context;

import java.io.File;

/**
 * The app's folders on the SD card.
 */
public class FileUtil {

	/**
	 * @return the folder path (one of Constants' RALREBEX_TV_*_PATH) on the SD card, or null without an SD card
	 */
	public static File getFolder(Context context, String path) {
		File sd = context.getExternalFilesDir(null);
		return sd == null ? null : new File(sd, path);
	}

	/**
	 * Create the app's folder with its save and cache folders.
	 * @return false when there is no SD card or a folder can't be made
	 */
	public static boolean createRalreBexTVFolder(Context context) {
		for (String path : new String[] { Constants.RALREBEX_TV_SDCARD_PATH, Constants.RALREBEX_TV_SAVE_PATH,
				Constants.RALREBEX_TV_CACHE_PATH }) {
			File folder = getFolder(context, path);
			// An existing folder passes; otherwise mkdirs, which also makes missing parents, must
			// succeed, and the first failure stops the loop.
			if (folder == null || !(folder.isDirectory() || folder.mkdirs())) {
				return false;
			}
		}
		return true;
	}
}
