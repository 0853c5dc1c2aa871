/*
 * Holds one telemetry and diagnostic record as text: a position, speed, direction, a diagnostic
 * code with its description and guide, and car and user identifiers. It extends BaseDomain and
 * overrides that type's createTime accessors with a field of its own. Every setter maps the exact
 * text "null" to "" and stores anything else unchanged. Setters call equals on their argument, so
 * none of them accepts a real null. Before a setter runs, its getter returns null.
 */
package com.jalnovo.app.hrxt.model;

public class ApisInfo extends BaseDomain {

	/**
	 * A fixed serialVersionUID means deserialization is checked against this value rather than one
	 * computed from the class shape.
	 */
	private static final long serialVersionUID = 7966693343090369428L;

	private String longitude;
	private String latitude;
	private String speed;
	private String count;
	private String direct;
	private String obdCode;
	private String obdCodeDesc;
	private String obdCodeGuide;
	private String upId;
	private String obdId;
	private String mobile;
	private String carCard;
	private String createTime;
	private String totalMile;
	private String userId;

	public String getCount() {
		return count;
	}
	
	/**
	 * The count is kept as text, so callers must parse it before doing arithmetic. After
	 * setCount("null"), getCount() returns "".
	 */
	public void setCount(String count) {
		if (count.equals("null")) {
			this.count = "";
		} else {
			this.count = count;
		}
	}

	public String getObdCodeGuide() {
		return obdCodeGuide;
	}

	public void setObdCodeGuide(String obdCodeGuide) {
		if (obdCodeGuide.equals("null")) {
			this.obdCodeGuide = "";
		} else {
			this.obdCodeGuide = obdCodeGuide;
		}
	}

	public String getTotalMile() {
		return totalMile;
	}

	public void setTotalMile(String totalMile) {
		if (totalMile.equals("null")) {
			this.totalMile = "";
		} else {
			this.totalMile = totalMile;
		}
	}

	public String getObdCode() {
		return obdCode;
	}

	public void setObdCode(String obdCode) {
		if (obdCode.equals("null")) {
			this.obdCode = "";
		} else {
			this.obdCode = obdCode;
		}
	}

	public String getLongitude() {
		return longitude;
	}

	/**
	 * Unlike CarInfo, which stores coordinates as doubles, this class keeps longitude and latitude
	 * as strings and never validates them.
	 */
	public void setLongitude(String longitude) {
		if (longitude.equals("null")) {
			this.longitude = "";
		} else {
			this.longitude = longitude;
		}
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		if (latitude.equals("null")) {
			this.latitude = "";
		} else {
			this.latitude = latitude;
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

	public String getDirect() {
		return direct;
	}

	public void setDirect(String direct) {
		if (direct.equals("null")) {
			this.direct = "";
		} else {
			this.direct = direct;
		}
	}

	public String getUpId() {
		return upId;
	}

	public void setUpId(String upId) {
		if (upId.equals("null")) {
			this.upId = "";
		} else {
			this.upId = upId;
		}
	}

	public String getObdId() {
		return obdId;
	}

	public void setObdId(String obdId) {
		if (obdId.equals("null")) {
			this.obdId = "";
		} else {
			this.obdId = obdId;
		}
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		if (mobile.equals("null")) {
			this.mobile = "";
		} else {
			this.mobile = mobile;
		}
	}

	public String getCarCard() {
		return carCard;
	}

	public void setCarCard(String carCard) {
		if (carCard.equals("null")) {
			this.carCard = "";
		} else {
			this.carCard = carCard;
		}
	}

	/**
	 * This overrides BaseDomain's getter, so a call through a BaseDomain reference reads this
	 * class's own createTime field.
	 */
	@Override
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * This overrides BaseDomain's setter, so calls through a BaseDomain reference also get the
	 * "null"-to-"" mapping and store into this class's field.
	 */
	@Override
	public void setCreateTime(String createTime) {
		if (createTime.equals("null")) {
			this.createTime = "";
		} else {
			this.createTime = createTime;
		}
	}

	public String getObdCodeDesc() {
		return obdCodeDesc;
	}

	public void setObdCodeDesc(String obdCodeDesc) {
		if (obdCodeDesc.equals("null")) {
			this.obdCodeDesc = "";
		} else {
			this.obdCodeDesc = obdCodeDesc;
		}
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * The user id is text here, whereas InsuranceInfo holds it as an int.
	 */
	public void setUserId(String userId) {
		if (userId.equals("null")) {
			this.userId = "";
		} else {
			this.userId = userId;
		}
	}

}
