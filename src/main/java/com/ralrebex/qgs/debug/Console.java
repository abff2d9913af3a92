/*
 * Wraps android.util.Log and System.out in static helpers; no instance can be made.
 */
package com.ralrebex.qgs.debug;

import android.util.Log;

/**
 * Debug output of the app: Android's log, and standard output for print.
 */
public class Console {
	private Console() {
	}

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text "null", so Log always receives a
		// string.
		Log.d(tag, String.valueOf(msg));
	}

	/** The message may be null (a missing server answer, for instance). */
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void print(String msg) {
		System.out.println(msg);
	}

	public static void printStackTrace(Throwable e) {
		e.printStackTrace();
	}
}
