/*
 * Holds one reminder record on top of BaseDomain: rId, obdId, carCard, typeId, a remark and a
 * creation time. Each String setter maps the literal "null" to "".
 */
package com.jalnovo.app.hrxt.model;

public class RemindInfo extends BaseDomain {

	private int rId;
	private String obdId;
	private String carCard;
	private int typeId;
	private String remark;
	private String createTime;   
	
	public int getrId() {
		return rId;
	}
	public void setrId(int rId) {
		this.rId = rId;
	}
	public String getObdId() {
		return obdId;
	}
	public void setObdId(String obdId) {
		if (obdId.equals("null")) {
			this.obdId = "";
		} else{
			this.obdId = obdId;
		}
	}
	public String getCarCard() {
		return carCard;
	}
	public void setCarCard(String carCard) {
		if (carCard.equals("null")) {
			this.carCard = "";
		} else{
			this.carCard = carCard;	
		}
	}
	public int getTypeId() {
		return typeId;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		if (remark.equals("null")) {
			this.remark = "";
		}else{
			this.remark = remark;
		}
	}
	/**
	 * These replace BaseDomain's createTime accessors and read and write this class's own field,
	 * so callers holding a BaseDomain reference get this value. As in the other setters, "null"
	 * becomes "" and a Java null throws NullPointerException.
	 */
	@Override
	public String getCreateTime() {
		return createTime;
	}
	@Override
	public void setCreateTime(String createTime) {
		if (createTime.equals("null")) {
			this.createTime = "";
		}else{
			this.createTime = createTime;
		}
	}
	
}
