package com.zalnovio.app.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This class formats provided date and time values to strings.<br>
 * Note: due to using the SimpleDateFormat class of Java, those methods should 
 * not be used for rapid and frequent formatting, as it may introduce 
 * performance degradation.
 */
public final class DateTimeFormatter {

	private static final int OUTPUT_DATE = 0;
	private static final int OUTPUT_TIME = 1;
	private static final int OUTPUT_DATE_TIME = 2;

	/**
	 * Format short 
	 */
	public static final int FORMAT_SHORT = 0; 
	
	/**
	 * Format medium 
	 */
	public static final int FORMAT_MEDIUM = 1; 
		
	/**
	 * Cached on first use, so later changes to the default locale are not picked up until the
	 * process restarts.
	 */
	private static Locale sLocale;
	
	private DateTimeFormatter() {
			
	}
	
	/**
	 * @return Returns the first day of a week according to the locale used by this app.<br>
	 * See {@link Calendar#getFirstDayOfWeek()} for more details.
	 */
	public static int getFirstDayOfWeek() {
		// A new Calendar per call uses the current default locale, not the one cached in sLocale.
		Calendar calendar = Calendar.getInstance();
		return calendar.getFirstDayOfWeek();
	}
	
	/**
	 * @param context A Context object
	 * @return True if device time format is set to 24 hours format, false otherwise.
	 */
	public static boolean uses24HoursFormat(Context context) {
		return DateFormat.is24HourFormat(context);
	}
	
	/**
	 * Formats date to string according to the current device using short date format.
	 * @param timeInMillis Time in milliseconds from 01.01.1970
	 */
	public static String formatDate(long timeInMillis) {
		return format(OUTPUT_DATE, timeInMillis, FORMAT_SHORT);
	}

	/**
	 * Formats date to string according to the current device using date format type.
	 * @param timeInMillis Time in milliseconds from 01.01.1970
	 */
	public static String formatDate(long timeInMillis, int format) {
		return format(OUTPUT_DATE, timeInMillis, format);
	}

	/**
	 * Formats date to string according to the current device using short date format.
	 * @param date The date to format
	 */
	public static String formatDate(Date date) {
		return format(OUTPUT_DATE, date, FORMAT_SHORT);
	}
	
	/**
	 * Formats date to string according to the current device using date format type.
	 * @param date The date to format
	 */
	public static String formatDate(Date date, int format) {
		return format(OUTPUT_DATE, date, format);
	}
	
	/**
	 * Formats time to string according to the current device using short time format.
	 * @param timeInMillis Time in milliseconds from 01.01.1970
	 */
	public static String formatTime(long timeInMillis) {
		return format(OUTPUT_TIME, timeInMillis, FORMAT_SHORT);
	}
	
	/**
	 * Formats time to string according to the current device using time format type.
	 * @param timeInMillis Time in milliseconds from 01.01.1970
	 */
	public static String formatTime(long timeInMillis, int format) {
		return format(OUTPUT_TIME, timeInMillis, format);
	}
	
	/**
	 * Formats time to string according to the current device using short time format.
	 * @param date The time to format
	 */
	public static String formatTime(Date date) {
		return format(OUTPUT_TIME, date, FORMAT_SHORT);
	}
	
	/**
	 * Formats time to string according to the current device using time format type.
	 * @param date The time to format
	 */
	public static String formatTime(Date date, int format) {
		return format(OUTPUT_TIME, date, format);
	}
	
	/**
	 * Formats date time to string according to the current device using short date/time format.
	 * @param timeInMillis Time in milliseconds from 01.01.1970
	 */
	public static String formatDateTime(long timeInMillis) {
		return format(OUTPUT_DATE_TIME, timeInMillis, FORMAT_SHORT);
	}

	/**
	 * Formats date time to string according to the current device using date format type.
	 * @param timeInMillis Time in milliseconds from 01.01.1970
	 */
	public static String formatDateTime(long timeInMillis, int format) {
		return format(OUTPUT_DATE_TIME, timeInMillis, format);
	}

	/**
	 * Formats date time to string according to the current device using short date/time format.
	 * @param date The date time to format
	 */
	public static String formatDateTime(Date date) {
		return format(OUTPUT_DATE_TIME, date, FORMAT_SHORT);
	}
	
	/**
	 * Formats date time to string according to the current device using date format type.
	 * @param date The date time to format
	 */
	public static String formatDateTime(Date date, int format) {
		return format(OUTPUT_DATE_TIME, date, format);
	}
	
	/**
	 * Wraps the millisecond value in a Date, so the long and Date overloads always format the same
	 * way.
	 */
	private static String format(int output, long timeInMillis, int format) {
		return format(output, new Date(timeInMillis), format);
	}

	private static String format(int output, Date date, int format) {
		int formatType;
		// Any value other than FORMAT_MEDIUM, including unknown ones, falls back to the short
		// style.
		switch (format) {
			case FORMAT_MEDIUM :
				formatType = java.text.DateFormat.MEDIUM;
				break;
			default :
				formatType = java.text.DateFormat.SHORT;
		}

		// Stays null for an output code outside the three constants, and then the empty string is
		// returned.
		java.text.DateFormat formatter = null;
		switch (output) {
			case OUTPUT_DATE :
				formatter = SimpleDateFormat.getDateInstance(formatType, getLocale());
				break;
			case OUTPUT_TIME:
				formatter = SimpleDateFormat.getTimeInstance(formatType, getLocale());
				break;
			case OUTPUT_DATE_TIME:
				// Date and time share the same style, so for example MEDIUM is used for both parts
				// together.
				formatter = SimpleDateFormat.getDateTimeInstance(formatType, formatType, getLocale());
				break;
		}
		
		return formatter != null ? formatter.format(date) : "";
	}
	
	/**
	 * Synchronized so that threads calling at the same time cache a single Locale instance.
	 */
	private static synchronized Locale getLocale() {
		if (sLocale == null) {
			sLocale = Locale.getDefault();
		}
		return sLocale;
	}
}
