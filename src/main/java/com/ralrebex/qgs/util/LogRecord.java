/*
 * Appends the app's usage events to a text file, one line each, prefixed with the local time. All
 * three public methods build a line and pass it to write, which opens the file in append mode,
 * writes the line as UTF-8 and closes the file again. A failure is logged and the event is
 * dropped. getInstance ignores its context, so the singleton holds none.
 */
package com.ralrebex.qgs.util;

import android.content.Context;

import com.ralrebex.qgs.debug.Console;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's usage log: each event is kept as one line with its time in the file log.txt of the
 * app's files folder.
 */
public class LogRecord {
	private static final String TAG = "LogRecord";
	public static final String FILE_NAME = "log.txt";
	private static LogRecord instance;

	private LogRecord() {
	}

	public static synchronized LogRecord getInstance(Context context) {
		if (instance == null) {
			instance = new LogRecord();
		}
		return instance;
	}

	/**
	 * Keep one usage event: its code and its fields (column id, time, ..., url or id), in the order given.
	 */
	public void setLogData(Context context, String action, String a1, String a2, String a3, String a4,
			String a5, String a6, String a7, String a8) {
		// Fields are joined with "|" as given, so a null field appears as the text "null".
		write(context, action + "|" + a1 + "|" + a2 + "|" + a3 + "|" + a4 + "|" + a5 + "|" + a6 + "|" + a7 + "|" + a8);
	}

	/** Keep a free text line. */
	public void setLogContent(Context context, String content) {
		write(context, content);
	}

	/** Mark that the app leaves the screen. */
	public void onPauseState(Context context) {
		write(context, "pause");
	}

	/**
	 * Synchronized so lines from different threads are never interleaved in the file.
	 */
	private synchronized void write(Context context, String line) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		try {
			FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME), true);
			out.write((time + "|" + line + "\n").getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Console.e(TAG, e.toString());
		}
	}
}
