/*
 * Holds one alarm record as three text values for a car, its alarm and a timestamp. Each setter
 * replaces the literal text "null" with an empty string before storing it.
 */
package com.jalnovo.app.hrxt.model;

public class AlarmInfo {

	private String carCard;
	private String alarmName;
	private String createTime;

	public String getCarCard() {
		return carCard;
	}

	public void setCarCard(String carCard) {
		// The argument must not be null because equals is called on it. The match is
		// case-sensitive, so "null" is stored as "" but "NULL" is kept unchanged.
		if (carCard.equals("null")) {
			this.carCard = "";
		} else {
			this.carCard = carCard;
		}
	}

	public String getAlarmName() {
		return alarmName;
	}

	public void setAlarmName(String alarmName) {
		if (alarmName.equals("null")) {
			this.alarmName = "";
		} else {
			this.alarmName = alarmName;
		}
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		if (createTime.equals("null")) {
			this.createTime = "";
		} else {
			this.createTime = createTime;
		}
	}

}
