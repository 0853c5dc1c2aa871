/*
 * Stores one GPS fix for a vehicle as text (car number, longitude, latitude, altitude, speed,
 * direction, GPS time, another time and an address) plus an int index. Every string setter turns
 * the exact text "null" into "" and calls equals on its argument, so a real null is not accepted.
 * setIndex stores any int unchanged, and index defaults to 0.
 */
package com.jalnovo.app.hrxt.model;

import java.io.Serializable;

public class GpsInfo  implements Serializable {

	private static final long serialVersionUID = 1L;
	private String carNumber;
	private String lng;
	private String lat;
	private String altitude;
	private String speed;
	private String direction;
	private String gpstime;
	private String time;
	private String address;
	/**
	 * The index is the only numeric field. It is 0 until set, so a fix that was never indexed
	 * looks the same as the first one.
	 */
	private int index;
	
	public GpsInfo() {

	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getCarNumber() {
		return carNumber;
	}

	/**
	 * For example, setCarNumber("null") makes getCarNumber() return "", while an empty string
	 * stays "".
	 */
	public void setCarNumber(String carNumber) {
		if (carNumber.equals("null")) {
			this.carNumber = "";
		} else {
			this.carNumber = carNumber;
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

	public String getAltitude() {
		return altitude;
	}

	public void setAltitude(String altitude) {
		if (altitude.equals("null")) {
			this.altitude = "";
		} else {
			this.altitude = altitude;
		}
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		if (speed.equals("null")) {
			this.speed = "";
		} else {
			this.speed = speed;
		}
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		if (direction.equals("null")) {
			this.direction = "";
		} else {
			this.direction = direction;
		}
	}

	public String getGpstime() {
		return gpstime;
	}

	/**
	 * gpstime and time are stored independently. Neither setter fills or checks the other.
	 */
	public void setGpstime(String gpstime) {
		if (gpstime.equals("null")) {
			this.gpstime = "";
		} else {
			this.gpstime = gpstime;
		}
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		if (time.equals("null")) {
			this.time = "";
		} else {
			this.time = time;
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

}
