/*
 * Regular-expression checks for user input. Each check returns false for null and uses
 * String.matches, which must match the whole string.
 */
package com.jalnovo.app.hrxt.util;

/**
 * @Description: 输入格式校验
 */
public class Validator {

	/** 11位手机号码 */
	public static boolean checkCharForMobile(String s) {
		return s != null && s.matches("1[3-9]\\d{9}");
	}

	/** 车牌号：省份简称+字母+5位字母或数字 */
	public static boolean checkCharForCarCard(String s) {
		// One Chinese character, one letter, then five letters or digits, for exactly seven
		// characters.
		return s != null && s.matches("[\\u4e00-\\u9fa5][A-Za-z][A-Za-z0-9]{5}");
	}

	/** 固定电话或手机号码，长度在min与max之间 */
	public static boolean checkCharForPhoneOrMobile(String s, int min, int max) {
		return s != null && s.length() >= min && s.length() <= max
				&& (checkCharForMobile(s) || s.matches("(\\(?0\\d{2,3}\\)?-?)?\\d{7,8}(-\\d{1,4})?|400\\d{7}"));
	}

	public static boolean checkCharForEmail(String s) {
		return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 只能是数字或字母，长度在min与max之间 */
	public static boolean checkCharForCN(String s, int min, int max) {
		return s != null && s.length() >= min && s.length() <= max && s.matches("[A-Za-z0-9]*");
	}
}
