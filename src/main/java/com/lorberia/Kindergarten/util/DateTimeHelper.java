package com.lorberia.Kindergarten.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeHelper {
	public static String formatDateTimetoString(Date date, String format) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe; default locale and
		// time zone.
		return new SimpleDateFormat(format).format(date);
	}

	/** Parses "yyyy-MM-dd"; text that is not such a date gives null. */
	public static Date parseDate(String str) {
		try {
			// Lenient by default: an out-of-range month rolls over, and text after the date is
			// ignored.
			return new SimpleDateFormat("yyyy-MM-dd").parse(str);
		} catch (ParseException e) {
			return null;
		}
	}
}
