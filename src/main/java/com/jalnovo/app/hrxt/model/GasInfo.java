/*
 * A serializable record for one point of interest: a name, coordinates as text, a uid, an address
 * and a total count. Its public fields start as "" and 0, so getters never return null until a
 * field is assigned null directly.
 */
package com.jalnovo.app.hrxt.model;

import java.io.Serializable;

public class GasInfo implements Serializable {

	public GasInfo() {

	}
	/**
	 * These public fields can be assigned directly, which skips the setters' "null"-to-"" mapping.
	 * A setter given a real null throws NullPointerException from equals.
	 */
	public String poiName = "";
	public String lat = "";
	public String lng = "";
	public String uid = "";
	public String address = "";
	public int totalCount = 0;
	public String getPoiName() {
		return poiName;
	}
	public void setPoiName(String poiName) {
		if (poiName.equals("null")) {
			this.poiName = "";
		} else {
			this.poiName = poiName;
		}
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		if (lat.equals("null")) {
			this.lat = "";
		} else {
			this.lat = lat;
		}
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		if (lng.equals("null")) {
			this.lng = "";
		} else {
			this.lng = lng;
		}
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		if (uid.equals("null")) {
			this.uid = "";
		} else {
			this.uid = uid;
		}
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		if (address.equals("null")) {
			this.address = "";
		} else {
			this.address = address;
		}
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
