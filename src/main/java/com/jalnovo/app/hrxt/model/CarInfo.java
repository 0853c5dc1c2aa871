/*
 * Describes one car together with its bound device: identifiers, position, engine details,
 * mileage, a set of date fields, owner and group ids, and trip figures. It extends BaseDomain and
 * overrides that type's createTime accessors. Most string setters map the exact text "null" to ""
 * and call equals on their argument, so they cannot take a real null. The four trip setters
 * (tripMile, totalOil, avgOil, tripTime) store their value exactly as given. lng and lat are
 * primitive doubles and default to 0.0, while unset string fields read back as null.
 */
package com.jalnovo.app.hrxt.model;

public class CarInfo extends BaseDomain {

	private String obdId;
	private String carCard;
	private String isSecutiry;
	/**
	 * The coordinates are primitives, so a car whose position was never set reports 0.0, 0.0
	 * rather than null.
	 */
	private double lng;
	private double lat;
	private String address;
	private String factoryId;
	private String modelId;
	private String disPlayMent;
	private String disPlayMentString;
	private String time;
	private String intlMile;//合同行驶里程
	private String initMile;//初始化里程
	private String totalMile;
	private String createTime;
	private String roadDate;
	private String travelDate;
	private String driverDate;
	private String bridgeDate;
	private String insuranceDate;
	private String userId;
	private String groupId;
	private String rName;
	private String simCode;
	private String seqCodePwd;
	private String vin;
	private String acc;
	private String inspectionDate;
	private String engineCode;
	private String bindId;
	/**
	 * These four trip fields have plain setters, so the literal text "null" or a real null is
	 * stored as given, unlike the fields above.
	 */
	private String tripMile;
	private String totalOil;
	private String avgOil;
	private String tripTime;

	public String getObdId() {
		return obdId;
	}

	public void setObdId(String obdId) {
		// The argument must not be null. For example, setObdId("null") leaves getObdId() returning
		// "", while setObdId(" null") keeps the space and the text.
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

	public String getIsSecutiry() {
		return isSecutiry;
	}

	public void setIsSecutiry(String isSecutiry) {
		if (isSecutiry.equals("null")) {
			this.isSecutiry = "";
		} else {
			this.isSecutiry = isSecutiry;
		}
	}

	public double getLng() {
		return lng;
	}

	/**
	 * Any double is accepted as is, with no range check. 0.0 cannot be told apart from a position
	 * that was never set.
	 */
	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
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

	/**
	 * This overrides BaseDomain's getter, so a caller holding a BaseDomain reference reads this
	 * class's createTime field.
	 */
	@Override
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * Calls made through a BaseDomain reference land here too, so they also get the "null"-to-""
	 * mapping.
	 */
	@Override
	public void setCreateTime(String createTime) {
		if (createTime.equals("null")) {
			this.createTime = "";
		} else {
			this.createTime = createTime;
		}
	}

	public String getFactoryId() {
		return factoryId;
	}

	public void setFactoryId(String factoryId) {
		if (factoryId.equals("null")) {
			this.factoryId = "";
		} else {
			this.factoryId = factoryId;
		}
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		if (modelId.equals("null")) {
			this.modelId = "";
		} else {
			this.modelId = modelId;
		}
	}

	public String getDisPlayMent() {
		return disPlayMent;
	}

	/**
	 * disPlayMent and disPlayMentString are separate fields with separate setters. Setting one
	 * never updates the other.
	 */
	public void setDisPlayMent(String disPlayMent) {
		if (disPlayMent.equals("null")) {
			this.disPlayMent = "";
		} else {
			this.disPlayMent = disPlayMent;
		}
	}

	public String getIntlMile() {
		return intlMile;
	}

	public void setIntlMile(String intlMile) {
		if (intlMile.equals("null")) {
			this.intlMile = "";
		} else {
			this.intlMile = intlMile;
		}
	}

	public String getInitMile() {
		return initMile;
	}

	public void setInitMile(String initMile) {
		if (initMile.equals("null")) {
			this.initMile = "";
		} else {
			this.initMile = initMile;
		}
	}

	public String getRoadDate() {
		return roadDate;
	}

	public void setRoadDate(String roadDate) {
		if (roadDate.equals("null")) {
			this.roadDate = "";
		} else {
			this.roadDate = roadDate;
		}
	}

	public String getTravelDate() {
		return travelDate;
	}

	public void setTravelDate(String travelDate) {
		if (travelDate.equals("null")) {
			this.travelDate = "";
		} else {
			this.travelDate = travelDate;
		}
	}

	public String getDriverDate() {
		return driverDate;
	}

	public void setDriverDate(String driverDate) {
		if (driverDate.equals("null")) {
			this.driverDate = "";
		} else {
			this.driverDate = driverDate;
		}
	}

	public String getBridgeDate() {
		return bridgeDate;
	}

	public void setBridgeDate(String bridgeDate) {
		if (bridgeDate.equals("null")) {
			this.bridgeDate = "";
		} else {
			this.bridgeDate = bridgeDate;
		}
	}

	public String getInsuranceDate() {
		return insuranceDate;
	}

	public void setInsuranceDate(String insuranceDate) {
		if (insuranceDate.equals("null")) {
			this.insuranceDate = "";
		} else {
			this.insuranceDate = insuranceDate;
		}
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		if (userId.equals("null")) {
			this.userId = "";
		} else {
			this.userId = userId;
		}
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		if (groupId.equals("null")) {
			this.groupId = "";
		} else {
			this.groupId = groupId;
		}
	}

	public String getrName() {
		return rName;
	}

	public void setrName(String rName) {
		if (rName.equals("null")) {
			this.rName = "";
		} else {
			this.rName = rName;
		}
	}

	public String getSimCode() {
		return simCode;
	}

	public void setSimCode(String simCode) {
		if (simCode.equals("null")) {
			this.simCode = "";
		} else {
			this.simCode = simCode;
		}
	}

	public String getSeqCodePwd() {
		return seqCodePwd;
	}

	public void setSeqCodePwd(String seqCodePwd) {
		if (seqCodePwd.equals("null")) {
			this.seqCodePwd = "";
		} else {
			this.seqCodePwd = seqCodePwd;
		}
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		if (vin.equals("null")) {
			this.vin = "";
		} else {
			this.vin = vin;
		}
	}

	public String getAcc() {
		return acc;
	}

	public void setAcc(String acc) {
		if (acc.equals("null")) {
			this.acc = "";
		} else {
			this.acc = acc;
		}
	}

	public String getInspectionDate() {
		return inspectionDate;
	}

	public void setInspectionDate(String inspectionDate) {
		if (inspectionDate.equals("null")) {
			this.inspectionDate = "";
		} else {
			this.inspectionDate = inspectionDate;
		}
	}

	public String getEngineCode() {
		return engineCode;
	}

	public void setEngineCode(String engineCode) {
		if (engineCode.equals("null")) {
			this.engineCode = "";
		} else {
			this.engineCode = engineCode;
		}
	}

	public String getDisPlayMentString() {
		return disPlayMentString;
	}

	public void setDisPlayMentString(String disPlayMentString) {
		if (disPlayMentString.equals("null")) {
			this.disPlayMentString = "";
		} else {
			this.disPlayMentString = disPlayMentString;
		}
	}

	public String getBindId() {
		return bindId;
	}

	public void setBindId(String bindId) {
		if (bindId.equals("null")) {
			this.bindId = "";
		} else {
			this.bindId = bindId;
		}
	}

	public String getTripMile() {
		return tripMile;
	}

	/**
	 * There is no "null" check here, so setTripMile("null") makes getTripMile() return the
	 * four-character text "null".
	 */
	public void setTripMile(String tripMile) {
		this.tripMile = tripMile;
	}

	public String getTotalOil() {
		return totalOil;
	}

	/**
	 * Like tripMile, this stores whatever it is given, null included.
	 */
	public void setTotalOil(String totalOil) {
		this.totalOil = totalOil;
	}

	public String getAvgOil() {
		return avgOil;
	}

	/**
	 * The average is stored as given. This class never computes it from totalOil or tripMile.
	 */
	public void setAvgOil(String avgOil) {
		this.avgOil = avgOil;
	}

	public String getTripTime() {
		return tripTime;
	}

	public void setTripTime(String tripTime) {
		this.tripTime = tripTime;
	}

}
