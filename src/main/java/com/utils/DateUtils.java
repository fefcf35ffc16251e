/*
 * Parses server dates in three shapes and formats times for chat screens. getDateFromJson runs
 * parseServerDate, which tries the "/Date(ms)/" pattern, then a bare millisecond count, then fixed
 * patterns after normalising separators. formatDate and getChatTime pick a layout from daysBefore
 * and sameYear, both measured against the device clock and default time zone. Each call builds its
 * own SimpleDateFormat with Locale.CHINA.
 */
package com.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期解析与格式化。服务器日期可为 "/Date(毫秒[+时区])/"、毫秒数或 "yyyy-MM-dd[ HH:mm[:ss]]"（也接受T或/分隔）。
 */
public class DateUtils {
	/**
	 * Group 1 captures signed epoch milliseconds; the optional offset in group 2 is matched but
	 * not read, since the milliseconds already fix the instant.
	 */
	private static final Pattern JSON_DATE = Pattern.compile("^/?Date\\((-?\\d+)([+-]\\d{4})?\\)/?$");
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	public static Date stringToDate(String str, String format) {
		try {
			// Any failure, including a null str or an invalid format, yields null.
			return new SimpleDateFormat(format, Locale.CHINA).parse(str);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getCurrentTime(String format) {
		return format(new Date(), format);
	}

	/**
	 * 解析服务器日期并按format输出；无法解析时原样返回，null返回""
	 */
	public static String getDateFromJson(String jsonDate, String format) {
		if (StringUtil.isNullOrEmpty(jsonDate))
			return "";
		Date date = parseServerDate(jsonDate);
		// Example: "2014-12-08" with "M月d日" gives "12月8日", while an unparseable "abc" comes back
		// as "abc".
		return date == null ? jsonDate : format(date, format);
	}

	public static String getDateTime(long milliseconds) {
		return format(new Date(milliseconds), "yyyy-MM-dd HH:mm");
	}

	public static String getHourAndMin(long milliseconds) {
		return format(new Date(milliseconds), "HH:mm");
	}

	/**
	 * 场次日期标签，如 "2014-12-08" → "12月8日"
	 */
	public static String getMonthAndDay(String date) {
		return getDateFromJson(date, "M月d日");
	}

	/**
	 * 聊天记录时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "M月d日 HH:mm"，更早 "yyyy-M-d HH:mm"
	 */
	public static String formatDate(Context context, long milliseconds) {
		// On 12-hour devices "a h:mm" gives, under Locale.CHINA, text such as "下午 3:05".
		String time = DateFormat.is24HourFormat(context) ? "HH:mm" : "a h:mm";
		int days = daysBefore(milliseconds);
		if (days == 0)
			return format(new Date(milliseconds), time);
		if (days == 1)
			return "昨天 " + format(new Date(milliseconds), time);
		return format(new Date(milliseconds), (sameYear(milliseconds) ? "M月d日 " : "yyyy-M-d ") + time);
	}

	/**
	 * 会话列表时间：今天 "HH:mm"，昨天 "昨天"，今年 "M月d日"，更早 "yyyy-M-d"
	 */
	public static String getChatTime(long milliseconds) {
		int days = daysBefore(milliseconds);
		if (days == 0)
			return format(new Date(milliseconds), "HH:mm");
		if (days == 1)
			return "昨天";
		return format(new Date(milliseconds), sameYear(milliseconds) ? "M月d日" : "yyyy-M-d");
	}

	private static Date parseServerDate(String str) {
		String s = str.trim();
		Matcher m = JSON_DATE.matcher(s);
		if (m.matches())
			return new Date(Long.parseLong(m.group(1)));
		// Ten or more digits are taken as epoch milliseconds; shorter numbers such as "2014" fall
		// through to the patterns.
		if (s.matches("-?\\d{10,}"))
			return new Date(Long.parseLong(s));
		// Example: "2014/12/08T10:30:00.123" becomes "2014-12-08 10:30:00" after replacing T and
		// slashes and cutting from the first dot.
		s = s.replace('T', ' ').replace('/', '-');
		int dot = s.indexOf('.');
		if (dot > 0)
			s = s.substring(0, dot);
		// Longest pattern first: parse(String) accepts a matching prefix, so trying "yyyy-MM-dd"
		// first would drop the time of longer inputs. Non-lenient parsing makes "2014-13-01" fail
		// instead of rolling over.
		for (String pattern : PATTERNS) {
			SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
			f.setLenient(false);
			try {
				return f.parse(s);
			} catch (ParseException e) {
			}
		}
		return null;
	}

	private static String format(Date date, String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(date);
	}

	/** 0 今天，1 昨天，其他为更早（或将来） */
	private static int daysBefore(long milliseconds) {
		// Both times are truncated to local midnight so only calendar days are compared; a future
		// day or anything before yesterday gives -1.
		long day = startOfDay(milliseconds).getTimeInMillis();
		Calendar today = startOfDay(System.currentTimeMillis());
		if (day == today.getTimeInMillis())
			return 0;
		// Calendar.add handles month and year rollover, e.g. from March 1 back to the last day of
		// February.
		today.add(Calendar.DAY_OF_MONTH, -1);
		return day == today.getTimeInMillis() ? 1 : -1;
	}

	private static Calendar startOfDay(long milliseconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(milliseconds);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * The current year is read before the calendar is moved to the given time.
	 */
	private static boolean sameYear(long milliseconds) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.setTimeInMillis(milliseconds);
		return c.get(Calendar.YEAR) == year;
	}
}
