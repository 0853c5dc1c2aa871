/*
 * Rounds numbers to two decimals and serves fixed lists of insurers and insurance types. The
 * insurer arrays are parallel: an insurer id is looked up in IS_IDS, and that index picks its name
 * and phone number. The public accessors return copies, so callers cannot alter the tables.
 */
package com.jalnovo.app.hrxt.util;

import java.math.BigDecimal;

/**
 * @Description: 数值格式化与保险公司、险种列表
 */
public class StringUtil {

	private static final int[] IS_IDS = { 1, 2, 3, 4, 5, 6 };
	private static final String[] IN_NAMES = { "中国人保财险", "中国平安保险", "中国太平洋保险", "中华联合保险", "阳光财产保险", "中国大地保险" };
	private static final String[] IN_TELS = { "95518", "95511", "95500", "95585", "95510", "95590" };
	private static final String[] INSURANCES = { "交强险", "车辆损失险", "第三者责任险", "全车盗抢险", "车上人员责任险", "玻璃单独破碎险", "自燃损失险", "不计免赔险" };

	/** 保留两位小数 */
	public static float getFloatToFloat(float f) {
		// Going through Float.toString avoids the float's binary expansion, so 2.675f rounds
		// half-up to 2.68 instead of 2.67.
		return new BigDecimal(Float.toString(f)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static float getDoubleToFloat(double d) {
		return new BigDecimal(Double.toString(d)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/** 保险公司名称，第一项为提示 */
	public static String[] listInNames() {
		// The prompt takes index 0, so position p of the result holds IN_NAMES[p − 1].
		String[] names = new String[IN_NAMES.length + 1];
		names[0] = "请选择保险公司";
		System.arraycopy(IN_NAMES, 0, names, 1, IN_NAMES.length);
		return names;
	}

	public static String[] listInTels() {
		return IN_TELS.clone();
	}

	public static int[] getIsIds() {
		return IS_IDS.clone();
	}

	public static String[] getInsurances() {
		return INSURANCES.clone();
	}

	/** 保险公司在列表中的位置，没有则为-1 */
	public static int getInId(int isId) {
		for (int i = 0; i < IS_IDS.length; i++) {
			if (IS_IDS[i] == isId) {
				return i;
			}
		}
		return -1;
	}

	public static String getInName(int isId) {
		int i = getInId(isId);
		// An unknown id gives an empty string rather than null; getInTel below does the same.
		return i == -1 ? "" : IN_NAMES[i];
	}

	public static String getInTel(int isId) {
		int i = getInId(isId);
		return i == -1 ? "" : IN_TELS[i];
	}
}
