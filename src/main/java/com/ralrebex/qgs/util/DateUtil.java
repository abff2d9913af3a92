/*
 * Reads and compares the "yyyy-MM-dd HH:mm:ss" times the server sends and turns them into a
 * column's status, its progress or a length of time. Every method goes through parse, which turns
 * a null or unreadable time into null, so each caller falls back to a default instead of throwing.
 */
package com.ralrebex.qgs.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times of the columns, as the server sends them ("yyyy-MM-dd HH:mm:ss").
 */
public class DateUtil {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * @return the date, or null when value is null or not in the pattern
	 */
	public static Date parse(String value, String pattern) {
		if (value == null) {
			return null;
		}
		try {
			// A new SimpleDateFormat per call, because one instance is not safe to share between
			// threads.
			return new SimpleDateFormat(pattern).parse(value);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Convert value from one pattern to another, e.g. ("yyyy-MM-dd HH:mm:ss", "HH:mm", "2013-05-01 20:30:00") gives "20:30".
	 * @return null when value is not in fromPattern
	 */
	public static String format(String fromPattern, String toPattern, String value) {
		Date date = parse(value, fromPattern);
		return date == null ? null : new SimpleDateFormat(toPattern).format(date);
	}

	/**
	 * @return Constants.STATUS_COLUMN_UNPLAY (0) before begin or when now is unknown,
	 *         STATUS_COLUMN_PLAYED (2) after end, STATUS_COLUMN_PLAYING (1) otherwise
	 */
	public static int getColumnStatus(String begin, String end, String now) {
		Date b = parse(begin, PATTERN), e = parse(end, PATTERN), n = parse(now, PATTERN);
		// An unreadable begin or now counts as not started.
		if (n == null || b == null || n.before(b)) {
			return Constants.STATUS_COLUMN_UNPLAY;
		}
		// With no readable end, a column that has begun stays playing.
		return e != null && n.after(e) ? Constants.STATUS_COLUMN_PLAYED : Constants.STATUS_COLUMN_PLAYING;
	}

	/**
	 * @return how much of the column has run at now, 0 to 100
	 */
	public static int getColumnProgress(String begin, String end, String now) {
		Date b = parse(begin, PATTERN), e = parse(end, PATTERN), n = parse(now, PATTERN);
		if (b == null || e == null || n == null || !e.after(b)) {
			return 0;
		}
		// Multiplying by 100 before dividing keeps the integer result exact enough, e.g. begin
		// 20:00, end 21:00, now 20:15 gives 100 * 15 / 60 = 25. Before begin the value is negative
		// and after end it is above 100, so the next line clamps it.
		long p = 100 * (n.getTime() - b.getTime()) / (e.getTime() - b.getTime());
		return (int) Math.max(0, Math.min(100, p));
	}

	/**
	 * The time from begin to end.
	 * @param unit
	 *              0 milliseconds, 1 seconds, 2 minutes
	 * @return the length in unit, 0 when a time can't be read
	 */
	public static long getTimeLength(String begin, String end, String pattern, int unit) {
		Date b = parse(begin, pattern), e = parse(end, pattern);
		if (b == null || e == null) {
			return 0;
		}
		long ms = e.getTime() - b.getTime();
		// Division truncates, so 119 seconds in unit 2 is 1 minute. Any other unit gives
		// milliseconds, and an end before begin gives a negative length.
		return unit == 1 ? ms / 1000 : unit == 2 ? ms / 60000 : ms;
	}
}
