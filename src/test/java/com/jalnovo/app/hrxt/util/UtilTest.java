/*
 * Pins the utility rules both on fixed dates and on dates relative to today in the local calendar,
 * so the sign rules hold on whatever day the tests run.
 */
package com.jalnovo.app.hrxt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

/** The date, format and list rules the screens rest on (plain JVM, no Android needed). */
public class UtilTest {

	/**
	 * Gives today shifted by offset days in yyyy-MM-dd form; Calendar.add rolls over month and
	 * year ends.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Test
	public void dayArithmeticKeepsItsSignsAndCrossesMonthAndYearEnds() {
		// daysOfTwo counts from the given day to today: three days ago gives 3, and tomorrow gives
		// -1.
		assertEquals(3, DateUtil.daysOfTwo(day(-3)));
		assertEquals(-1, DateUtil.daysOfTwo(day(1)));
		// comparisonDays takes a full date-time and counts the other way, so seven days ahead
		// gives 7.
		assertEquals(7, DateUtil.comparisonDays(day(7) + " 00:00:00"));
		// Year and leap-day boundaries: the day before 2014-01-01 is 2013-12-31, and the day after
		// 2012-02-29 is 2012-03-01.
		assertEquals("2013-12-31", DateUtil.getMinusDate("2014-01-01"));
		assertEquals("2012-03-01", DateUtil.getPlusDate("2012-02-29"));
		// currentDateTime counts as today or earlier, so its day count is never negative.
		assertTrue(DateUtil.daysOfTwo(DateUtil.currentDateTime) >= 0);
	}

	@Test
	public void monthArithmeticGivesBoundsAndRefusesFutureMonths() {
		// 2012 is a leap year, so its February ends on the 29th; 2013's ends on the 28th.
		assertEquals("2012-02-29", DateUtil.getMonthLastDay("2012-02"));
		assertEquals("2013-02-28", DateUtil.getMonthLastDay("2013-02"));
		assertEquals("2014-01-01", DateUtil.getMonthFirstDay("2014-01"));
		assertEquals("2014-01", DateUtil.getPlusMonth("2013-12"));
		assertEquals("2013-12", DateUtil.getMinusMonth("2014-01"));
		// comparisonMonths counts months from the given one to the current month: the current
		// month gives 0, next month -1, and the same month a year earlier 12.
		assertEquals(0, DateUtil.comparisonMonths(DateUtil.getMonthDay()));
		assertEquals(-1, DateUtil.comparisonMonths(DateUtil.getPlusMonth(DateUtil.getMonthDay())));
		String month = DateUtil.getMonthDay();
		// The year-earlier month subtracts 1 from the first four characters and keeps the rest, so
		// '2014-05' becomes '2013-05'.
		assertEquals(12, DateUtil.comparisonMonths((Integer.parseInt(month.substring(0, 4)) - 1) + month.substring(4)));
	}

	@Test
	public void validatorsAcceptOnlyWellFormedInput() {
		assertTrue(Validator.checkCharForCarCard("粤B12345"));
		// A plate needs its leading Chinese province character, so seven ASCII characters are
		// refused.
		assertFalse(Validator.checkCharForCarCard("B123456"));
		assertTrue(Validator.checkCharForMobile("13800138000"));
		// Ten digits are one short of a mobile number.
		assertFalse(Validator.checkCharForMobile("1380013800"));
		// The 8 and 15 bound the length, so the 13-character landline passes and five digits fail.
		assertTrue(Validator.checkCharForPhoneOrMobile("0755-88888888", 8, 15));
		assertFalse(Validator.checkCharForPhoneOrMobile("12345", 8, 15));
		assertTrue(Validator.checkCharForEmail("car@example.com"));
		assertFalse(Validator.checkCharForEmail("car@"));
		assertTrue(Validator.checkCharForCN("PDAA2014ABC", 0, 50));
		// checkCharForCN accepts the all-ASCII policy number and refuses one containing Chinese
		// characters.
		assertFalse(Validator.checkCharForCN("保单2014", 0, 50));
	}

	@Test
	public void insurerListsStayAlignedBehindTheirPrompt() {
		String[] names = StringUtil.listInNames();
		int[] ids = StringUtil.getIsIds();
		// The names list has one extra entry at index 0, the prompt, so name position p lines up
		// with id and phone index p - 1.
		assertEquals(ids.length + 1, names.length);
		for (int position = 1; position < names.length; position++) {
			int isId = ids[position - 1];
			assertTrue(isId != 0);
			assertEquals(names[position], StringUtil.getInName(isId));
			assertEquals(StringUtil.listInTels()[position - 1], StringUtil.getInTel(isId));
			// getInId gives the zero-based index into ids, one less than the name position; an id
			// not in the list, such as 0, gives -1.
			assertEquals(position, StringUtil.getInId(isId) + 1);
		}
		assertEquals(-1, StringUtil.getInId(0));
		// 12.345f rounds to two decimals as 12.35 and must match exactly, with a zero delta.
		assertEquals(12.35f, StringUtil.getFloatToFloat(12.345f), 0);
	}

	@Test
	public void provinceCodeIsFoundInAnAddress() {
		assertEquals("guangdong", CityUtil.getProvinceCodeNameByAddress("广东省"));
		assertEquals("shaanxi", CityUtil.getProvinceCodeNameByAddress("陕西省西安市"));
		// An address with no known province gives null, while a full address such as 陕西省西安市 still
		// yields its province code.
		assertNull(CityUtil.getProvinceCodeNameByAddress("火星"));
	}
}
