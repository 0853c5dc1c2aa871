/*
 * Describes one insurance record: int ids for the record, the insurer and the user, plus text
 * fields for the device, car, insurer name and phone, order, person, start and end dates, remark,
 * insurance list and creation time. Each string setter maps the exact text "null" to "" and needs
 * a non-null argument. The int setters store any value, and those fields default to 0. It does not
 * extend BaseDomain, so its createTime accessors are its own rather than overrides.
 */
package com.jalnovo.app.hrxt.model;

import java.io.Serializable;

public class InsuranceInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The id, isId and userId are ints, so an unset value reads as 0 rather than null.
	 */
	private int id;
	private String obdId;
	private String carCard;
	private String inName;
	private String inTel;
	private String orderId;
	private String person;
	private String sDate;
	private String eDate;
	private String remark;
	private String insurances;
	private String createTime;
	private int isId;
	private int userId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getInName() {
		return inName;
	}

	public void setInName(String inName) {
		if (inName.equals("null")) {
			this.inName = "";
		} else {
			this.inName = inName;
		}
	}

	public String getInTel() {
		return inTel;
	}

	public void setInTel(String inTel) {
		if (inTel.equals("null")) {
			this.inTel = "";
		} else {
			this.inTel = inTel;
		}
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		if (orderId.equals("null")) {
			this.orderId = "";
		} else {
			this.orderId = orderId;
		}
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		if (person.equals("null")) {
			this.person = "";
		} else {
			this.person = person;
		}
	}

	public String getsDate() {
		return sDate;
	}

	/**
	 * The start and end dates are kept as plain text with no format check or ordering check
	 * against eDate.
	 */
	public void setsDate(String sDate) {
		if (sDate.equals("null")) {
			this.sDate = "";
		} else {
			this.sDate = sDate;
		}
	}

	public String geteDate() {
		return eDate;
	}

	public void seteDate(String eDate) {
		if (eDate.equals("null")) {
			this.eDate = "";
		} else {
			this.eDate = eDate;
		}
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		if (remark.equals("null")) {
			this.remark = "";
		} else {
			this.remark = remark;
		}
	}

	public String getInsurances() {
		return insurances;
	}

	public void setInsurances(String insurances) {
		if (insurances.equals("null")) {
			this.insurances = "";
		} else {
			this.insurances = insurances;
		}
	}

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * This is not an override. It is a separate createTime that follows the same "null"-to-""
	 * rule.
	 */
	public void setCreateTime(String createTime) {
		if (createTime.equals("null")) {
			this.createTime = "";
		} else {
			this.createTime = createTime;
		}
	}

	public int getIsId() {
		return isId;
	}

	public void setIsId(int isId) {
		this.isId = isId;
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * The user id is an int here, while ApisInfo and CarInfo hold it as text.
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

}
