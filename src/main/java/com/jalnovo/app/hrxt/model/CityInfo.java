/*
 * Immutable pair of a city id and name; only the constructor sets them.
 */
package com.jalnovo.app.hrxt.model;

/**
 * @Description: 省市
 */
public class CityInfo {

	private int cityid;
	private String cityname;

	public CityInfo(int cityid, String cityname) {
		this.cityid = cityid;
		this.cityname = cityname;
	}
	public int getCityid() {
		return cityid;
	}
	public String getCityname() {
		return cityname;
	}
}
