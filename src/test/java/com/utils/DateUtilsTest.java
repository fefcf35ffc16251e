/*
 * Checks that DateUtils reads each date form the server sends: /Date(ms)/ with or without an
 * offset, bare milliseconds, plain and ISO date-times, and null, which gives "".
 */
package com.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilsTest {

	@Test
	public void parsesTheServersDateForms() {
		long ms = 1418000000000L;
		// The expected text is formatted in the default time zone, so the test holds in any zone.
		String expected = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
		assertEquals(expected, DateUtils.getDateFromJson("/Date(1418000000000)/", "yyyy-MM-dd HH:mm"));
		// The same expected text means the +0800 suffix does not shift the result.
		assertEquals(expected, DateUtils.getDateFromJson("/Date(1418000000000+0800)/", "yyyy-MM-dd HH:mm"));
		assertEquals(expected, DateUtils.getDateFromJson("1418000000000", "yyyy-MM-dd HH:mm"));
		assertEquals("2014年12月08日", DateUtils.getDateFromJson("2014-12-08 08:53:20", "yyyy年MM月dd日"));
		assertEquals("2024-05-01 10:15", DateUtils.getDateFromJson("2024-05-01T10:15:00", "yyyy-MM-dd HH:mm"));
		assertEquals("12月8日", DateUtils.getMonthAndDay("2014-12-08"));
		assertEquals("", DateUtils.getDateFromJson(null, "yyyy-MM-dd"));
	}

	@Test
	public void stringToDateReadsBirthdays() {
		Calendar c = Calendar.getInstance();
		c.setTime(DateUtils.stringToDate("1990-2-3", "yyyy-MM-dd"));
		assertEquals(1990, c.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
		assertEquals(3, c.get(Calendar.DAY_OF_MONTH));
		// (10 × 60 + 15) × 60000 = 36,900,000 ms after local midnight of that day reads as 10:15.
		assertEquals("10:15", DateUtils.getHourAndMin(c.getTimeInMillis() + (10 * 60 + 15) * 60000L));
	}
}
