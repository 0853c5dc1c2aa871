/*
 * Maps province ids and addresses to province names and to the lowercase pinyin codes used for
 * oil-price lookups. Ids are resolved through the NetworkHandler singleton. Addresses are matched
 * by substring against a fixed table of thirty-one provinces.
 */
package com.jalnovo.app.hrxt.util;

/**
 * @Description: 省份名称与油价查询用的省份拼音代码
 */
public class CityUtil {

	private static final String[][] PROVINCE_CODES = { { "北京", "beijing" }, { "天津", "tianjin" }, { "河北", "hebei" },
			{ "山西", "shanxi" }, { "内蒙古", "neimenggu" }, { "辽宁", "liaoning" }, { "吉林", "jilin" },
			{ "黑龙江", "heilongjiang" }, { "上海", "shanghai" }, { "江苏", "jiangsu" }, { "浙江", "zhejiang" },
			{ "安徽", "anhui" }, { "福建", "fujian" }, { "江西", "jiangxi" }, { "山东", "shandong" }, { "河南", "henan" },
			{ "湖北", "hubei" }, { "湖南", "hunan" }, { "广东", "guangdong" }, { "广西", "guangxi" }, { "海南", "hainan" },
			{ "重庆", "chongqing" }, { "四川", "sichuan" }, { "贵州", "guizhou" }, { "云南", "yunnan" }, { "西藏", "xizang" },
			{ "陕西", "shaanxi" }, { "甘肃", "gansu" }, { "青海", "qinghai" }, { "宁夏", "ningxia" }, { "新疆", "xinjiang" } };

	/** 省份编号(本地数据库city表)对应的省份名称 */
	public static String getProvinceName(int provinceId) {
		return NetworkHandler.getInstance().findCityNameById(provinceId);
	}

	/** 地址中包含的省份的拼音代码，没有则为null */
	public static String getProvinceCodeNameByAddress(String address) {
		if (address != null) {
			// The first table entry contained in the address wins, so an address starting with 北京市
			// gives "beijing"; null or unmatched addresses fall through to null.
			for (String[] p : PROVINCE_CODES) {
				if (address.contains(p[0])) {
					return p[1];
				}
			}
		}
		return null;
	}
}
