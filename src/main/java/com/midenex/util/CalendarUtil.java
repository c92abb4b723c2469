/*
 * Date helpers: the current time as a Date, and formatting a Date with a caller's pattern.
 */
package com.midenex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtil {
	public static Date getNowTime() {
		return Calendar.getInstance().getTime();
	}

	/**
	 * Formats date with a SimpleDateFormat pattern in the default locale and time zone.
	 */
	public static String convertDateTimeToString(Date date, String pattern) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe, so
		// callers on any thread get their own.
		return new SimpleDateFormat(pattern).format(date);
	}
}
