/*
 * Reads the millisecond number from strings like "/Date(1234)/", for example 1234.
 */
package com.jh.mvp.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtils {

	/**
	 * Accepts a leading minus and ignores whatever follows the digits.
	 */
	private static final Pattern DATE = Pattern.compile("/Date\\((-?\\d+)");

	/** "/Date(ms)/" 转为毫秒，无法解析时为 0 */
	public static long parseTime(String time) {
		if (time != null) {
			Matcher m = DATE.matcher(time);
			if (m.find()) {
				return Long.parseLong(m.group(1));
			}
		}
		// A null string, or a string without a match, gives 0.
		return 0;
	}
}
