/*
 * Formats the device's current time and shows server times relative to a reference time as Chinese
 * text. Parsing goes through DateUtil.parse with the same pattern, so an unreadable time gives the
 * raw text or null rather than an exception.
 */
package com.ralrebex.qgs.util;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The device's clock and times shown to the user.
 */
public class Dates {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * @return today's date "yyyy-MM-dd" and the time "HH:mm:ss"
	 */
	public static String[] getDate() {
		return getTimeNow().split(" ");
	}

	/**
	 * @return now, "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getTimeNow() {
		return new SimpleDateFormat(PATTERN).format(new Date());
	}

	/**
	 * Show time relative to now: "刚刚", "N分钟前", "N小时前", or "MM-dd HH:mm" when a day or more ago.
	 * @param now
	 *              the time to measure against, or null for the device's clock
	 */
	public static void setTimeType(TextView view, String time, String now) {
		Date t = DateUtil.parse(time, PATTERN);
		if (t == null) {
			view.setText(time == null ? "" : time);
			return;
		}
		Date n = now == null ? new Date() : DateUtil.parse(now, PATTERN);
		// An unreadable now gives -1, which the next test sends to the plain date. For example,
		// time 12:30 and now 15:00 give 150 minutes and so "2小时前", while a time in the future also
		// shows as "MM-dd HH:mm".
		long minutes = n == null ? -1 : (n.getTime() - t.getTime()) / 60000;
		if (minutes < 0 || minutes >= 24 * 60) {
			view.setText(new SimpleDateFormat("MM-dd HH:mm").format(t));
		} else if (minutes < 1) {
			view.setText("刚刚");
		} else if (minutes < 60) {
			view.setText(minutes + "分钟前");
		} else {
			view.setText(minutes / 60 + "小时前");
		}
	}

	/**
	 * The time left until begin, like "1小时20分钟后".
	 * @return null when begin has come or a time can't be read
	 */
	public static String getRemainingTime(String begin, String now) {
		Date b = DateUtil.parse(begin, PATTERN), n = DateUtil.parse(now, PATTERN);
		if (b == null || n == null || !b.after(n)) {
			return null;
		}
		// Adding 59999 rounds up to whole minutes, so 61 seconds left shows as 2 minutes and never
		// as 0. For example, 80 minutes gives "1小时20分钟后" and 120 gives "2小时后".
		long minutes = (b.getTime() - n.getTime() + 59999) / 60000;
		if (minutes < 60) {
			return minutes + "分钟后";
		}
		return minutes / 60 + "小时" + (minutes % 60 > 0 ? minutes % 60 + "分钟" : "") + "后";
	}
}
