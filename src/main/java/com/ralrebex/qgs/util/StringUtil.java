/*
 * Shortens text for display and splits delimited lists such as ids.
 */
package com.ralrebex.qgs.util;

import java.util.ArrayList;

/**
 * Text helpers.
 */
public class StringUtil {

	/**
	 * @return text cut to length characters with "..." after it when longer
	 */
	public static String getLimitedString(String text, int length) {
		if (text == null || text.length() <= length) {
			return text;
		}
		// The result is length + 3 characters, e.g. ("abcdef", 3) gives "abc..."; a negative
		// length throws.
		return text.substring(0, length) + "...";
	}

	/**
	 * Split text at separator, e.g. ("1,5,7", ",") gives [1, 5, 7].
	 * @return null when text is null or empty
	 */
	public static ArrayList<String> seperateText(String text, String separator) {
		if (text == null || text.length() == 0) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		// Pattern.quote makes the separator literal, so "." or "|" split as plain characters.
		// Empty pieces are dropped, so "1,,5," gives [1, 5] and ",," gives an empty list.
		for (String s : text.split(java.util.regex.Pattern.quote(separator))) {
			if (s.length() > 0) {
				list.add(s);
			}
		}
		return list;
	}
}
