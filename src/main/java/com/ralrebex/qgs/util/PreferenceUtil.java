/*
 * Reads and writes string and boolean settings in one private SharedPreferences file. The single
 * instance keeps the application context's preferences, so it holds no Activity, and only the
 * context of the first call is used.
 */
package com.ralrebex.qgs.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its SharedPreferences.
 */
public class PreferenceUtil {
	private static final String NAME = "ralrebex_tv";
	private static PreferenceUtil instance;
	private final SharedPreferences preferences;

	private PreferenceUtil(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceUtil(context);
		}
		return instance;
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes before it returns, so a put blocks the calling thread until the value is
		// on disk.
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
