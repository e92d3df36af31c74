/*
 * Formats dates as Chinese-locale text; each call builds its own SimpleDateFormat, so no formatter
 * is shared across threads.
 */
package com.drabetro.tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtil {

	public static String fmtLongEnu(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/**
	 * seconds is an epoch time in seconds, e.g. String.valueOf(System.currentTimeMillis() / 1000).
	 */
	public static String GetServiceTime(String seconds) {
		// The seconds are multiplied by 1000 because Date takes milliseconds; text that is not a
		// number throws NumberFormatException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Long
				.parseLong(seconds) * 1000));
	}
}
