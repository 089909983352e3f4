/*
 * Checks DateTimeFormatter against java.text.DateFormat instances built for Locale.US, for dates,
 * times and date-times given as millis or as a Date, in short and medium style, with short as the
 * default. It also checks that the first day of the week follows the default locale and that the
 * 24-hour choice follows the TIME_12_24 system setting. Each test starts with US as the default
 * locale and gets the previous default back afterwards.
 */
package com.zalnovio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateTimeFormatterTest {

	// 2026-03-04 17:05:06 in the default time zone: the short and medium styles differ for it
	private static final Date DATE = new Date(126, 2, 4, 17, 5, 6);

	/**
	 * Locale.setDefault changes the whole JVM, so the default in place before the test is kept
	 * here and restored in tearDown for the tests that run next.
	 */
	private Locale mDefaultLocale;

	@Before
	public void setUp() {
		mDefaultLocale = Locale.getDefault();
		// set before DateTimeFormatter first formats, since it caches the locale then
		Locale.setDefault(Locale.US);
	}

	@After
	public void tearDown() {
		Locale.setDefault(mDefaultLocale);
	}

	@Test
	public void formatsDatesAndTimesInTheLocaleShortAndMediumStyles() {
		// The millis and Date overloads are both checked against the same expected text, so they
		// must agree for the same instant.
		long millis = DATE.getTime();
		DateFormat shortDate = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
		DateFormat mediumDate = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
		DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
		DateFormat mediumTime = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.US);
		DateFormat shortDateTime = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);
		DateFormat mediumDateTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);

		// The overloads without a format argument are expected to give the short style.
		assertEquals(shortDate.format(DATE), DateTimeFormatter.formatDate(millis));
		assertEquals(shortDate.format(DATE), DateTimeFormatter.formatDate(DATE, DateTimeFormatter.FORMAT_SHORT));
		assertEquals(mediumDate.format(DATE), DateTimeFormatter.formatDate(millis, DateTimeFormatter.FORMAT_MEDIUM));
		assertEquals(mediumDate.format(DATE), DateTimeFormatter.formatDate(DATE, DateTimeFormatter.FORMAT_MEDIUM));
		assertEquals(shortDate.format(DATE), DateTimeFormatter.formatDate(DATE));

		assertEquals(shortTime.format(DATE), DateTimeFormatter.formatTime(millis));
		assertEquals(shortTime.format(DATE), DateTimeFormatter.formatTime(DATE));
		assertEquals(mediumTime.format(DATE), DateTimeFormatter.formatTime(millis, DateTimeFormatter.FORMAT_MEDIUM));
		assertEquals(mediumTime.format(DATE), DateTimeFormatter.formatTime(DATE, DateTimeFormatter.FORMAT_MEDIUM));

		assertEquals(shortDateTime.format(DATE), DateTimeFormatter.formatDateTime(millis));
		assertEquals(shortDateTime.format(DATE), DateTimeFormatter.formatDateTime(DATE));
		assertEquals(mediumDateTime.format(DATE), DateTimeFormatter.formatDateTime(millis, DateTimeFormatter.FORMAT_MEDIUM));
		assertEquals(mediumDateTime.format(DATE), DateTimeFormatter.formatDateTime(DATE, DateTimeFormatter.FORMAT_MEDIUM));

		// a format that is neither constant falls back to short
		assertEquals(shortDateTime.format(DATE), DateTimeFormatter.formatDateTime(millis, 7));
	}

	@Test
	public void firstDayOfWeekFollowsTheDefaultLocale() {
		// The US week starts on Sunday and the French week on Monday; the second assertion expects
		// the default locale to be read again on each call.
		assertEquals(Calendar.SUNDAY, DateTimeFormatter.getFirstDayOfWeek());
		Locale.setDefault(Locale.FRANCE);
		assertEquals(Calendar.MONDAY, DateTimeFormatter.getFirstDayOfWeek());
	}

	@Test
	public void uses24HoursFormatFollowsTheDeviceSetting() {
		Context context = RuntimeEnvironment.getApplication();

		// Robolectric keeps system settings in its shadow content resolver, so each put is seen by
		// the next read within the test.
		Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
		assertTrue(DateTimeFormatter.uses24HoursFormat(context));

		Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
		assertFalse(DateTimeFormatter.uses24HoursFormat(context));
	}
}
