/*
 * Date helpers built on Calendar and SimpleDateFormat in the default time zone, exchanging dates
 * as yyyy-MM-dd strings.
 */
package com.cyvaza.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * The argument is used as the hour: the string is tomorrow's date plus '-' and the value, so 9
	 * gives tomorrow at 09:00:00.000 local time.
	 */
	public static long getMillisForDay(int day) {
		String dayFormat = addDays(getToday(), 1) + "-" + day;
		
		Calendar c = parseCalendar(dayFormat);
		return c.getTimeInMillis();
	}
	
	public static String getToday() {
		Calendar c = Calendar.getInstance();
		return formatCalendar(c);
	}

	public static String addDays(String date, int day) {
		Date d = parseDate(date, "yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DAY_OF_MONTH, day);
		
		return formatDate(c.getTime(), "yyyy-MM-dd");
	}

	public static String formatCalendar(Calendar c) {
		return formatDate(c.getTime(), "yyyy-MM-dd");
	}

	public static String formatDate(Date date, String pattern) {
		// A new formatter per call, so no SimpleDateFormat instance is shared between threads.
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		return f.format(date);
	}
	
	public static Calendar parseCalendar(String time) {
		String[] parts = time.split("-");
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, new Integer(parts[0]).intValue());
		// Calendar months start at 0, hence the minus one.
		c.set(Calendar.MONTH, new Integer(parts[1]).intValue() - 1);
		c.set(Calendar.DAY_OF_MONTH, new Integer(parts[2]).intValue());
		c.set(Calendar.HOUR_OF_DAY, new Integer(parts[3]).intValue());
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		return c;
	}
	
	public static Date parseDate(String time, String pattern) {
		// Returns null when the text does not parse, as the exception is swallowed.
		Date date = null;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
			date = dateFormat.parse(time);
		} catch (Exception e) {
			
		}
		return date;
	}
}
