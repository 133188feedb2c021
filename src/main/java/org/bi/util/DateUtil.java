/*
 * Formats the current time with a new SimpleDateFormat on each call; an invalid pattern throws
 * IllegalArgumentException.
 */
package org.bi.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String getToday(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
