/*
 * Date helpers over strings: yyyy-MM-dd for days and yyyy-MM for months. Each helper parses with a
 * new SimpleDateFormat into a default-zone Calendar, then shifts or compares it, and formats the
 * result back. currentDateTime holds the date from when the class loaded and is not refreshed.
 */
package com.jalnovo.app.hrxt.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @Description: 日期工具，日期格式 yyyy-MM-dd，月份格式 yyyy-MM
 */
public class DateUtil {

	private static final long DAY = 24L * 60 * 60 * 1000;
	/** 程序启动时的日期 */
	public static String currentDateTime = getTodayDate();

	public static String getTodayDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static String getMonthDay() {
		return new SimpleDateFormat("yyyy-MM").format(new Date());
	}

	/**
	 * Parses only the first pattern.length() characters, so a full date-time string parses as its
	 * day, and a day string parses as its month. A shorter string throws
	 * StringIndexOutOfBoundsException. A malformed string is only logged, and the Calendar keeps
	 * the current time.
	 */
	private static Calendar parse(String s, String pattern) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat(pattern).parse(s.substring(0, pattern.length())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return c;
	}

	private static String addDays(String date, int n) {
		Calendar c = parse(date, "yyyy-MM-dd");
		c.add(Calendar.DATE, n);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static String addMonths(String month, int n) {
		Calendar c = parse(month, "yyyy-MM");
		c.add(Calendar.MONTH, n);
		return new SimpleDateFormat("yyyy-MM").format(c.getTime());
	}

	/** 今天减去指定日期的天数 */
	public static int daysOfTwo(String date) {
		long today = parse(getTodayDate(), "yyyy-MM-dd").getTimeInMillis();
		// Rounds rather than truncates, so a day made 23 or 25 hours long by daylight saving still
		// counts as 1. Yesterday gives 1 and future dates give negative values.
		return (int) Math.round((today - parse(date, "yyyy-MM-dd").getTimeInMillis()) / (double) DAY);
	}

	/** 指定日期减去今天的天数 */
	public static int comparisonDays(String date) {
		return -daysOfTwo(date);
	}

	public static String getMinusDate(String date) {
		return addDays(date, -1);
	}

	public static String getPlusDate(String date) {
		return addDays(date, 1);
	}

	public static String getMinusMonth(String month) {
		return addMonths(month, -1);
	}

	public static String getPlusMonth(String month) {
		return addMonths(month, 1);
	}

	public static String getMonthFirstDay(String month) {
		// Keeps only the first seven characters, so a full date also works here.
		return month.substring(0, 7) + "-01";
	}

	public static String getMonthLastDay(String month) {
		Calendar c = parse(month, "yyyy-MM");
		// getActualMaximum gives the real length of the month, so February yields 28 or 29, padded
		// to two digits.
		return month.substring(0, 7) + "-" + String.format("%02d", c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** 当前月份减去指定月份的月数 */
	public static int comparisonMonths(String month) {
		Calendar now = parse(getMonthDay(), "yyyy-MM");
		Calendar m = parse(month, "yyyy-MM");
		// Calendar.MONTH counts from 0, so December of last year, seen from January, gives 1 × 12
		// + 0 − 11 = 1, and the same month last year gives 12.
		return (now.get(Calendar.YEAR) - m.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - m.get(Calendar.MONTH);
	}
}
