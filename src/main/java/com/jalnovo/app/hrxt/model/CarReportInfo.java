/*
 * Carries per-trip report figures for one car: fuel totals and averages, trip duration and
 * mileage, alarm and code counts, and a trip id. It extends BaseDomain. Unlike the other models,
 * its setters store values exactly as given with no "null"-to-"" mapping, so strings may be null.
 * Numeric fields are primitives and default to zero.
 */
package com.jalnovo.app.hrxt.model;

public class CarReportInfo extends BaseDomain {

	private static final long serialVersionUID = 7966693343090369428L;

	private String obdId;
	private String carCard;
	/**
	 * The fuel figures are doubles here, whereas CarInfo keeps the same kind of values as strings.
	 * A report that was never filled in reads 0.0.
	 */
	private double totalOil;
	private double avgOil;
	private String tripTime;
	/**
	 * The total trip time is numeric, while tripTime stays text. Setting one does not update the
	 * other.
	 */
	private double totalTripTime;
	/**
	 * The counts are ints and start at 0, so a report with no alarms and one never populated both
	 * read 0.
	 */
	private int alamCount;
	private int codeCount;
	private double tripMile;
	private String rName;
	private int tripId;

	public int getTripId() {
		return tripId;
	}

	public void setTripId(int tripId) {
		this.tripId = tripId;
	}

	public String getrName() {
		return rName;
	}

	public void setrName(String rName) {
		this.rName = rName;
	}

	public String getObdId() {
		return obdId;
	}

	public void setObdId(String obdId) {
		this.obdId = obdId;
	}

	public String getCarCard() {
		return carCard;
	}

	public void setCarCard(String carCard) {
		this.carCard = carCard;
	}

	public double getTotalOil() {
		return totalOil;
	}

	public void setTotalOil(double totalOil) {
		this.totalOil = totalOil;
	}

	public double getAvgOil() {
		return avgOil;
	}

	public void setAvgOil(double avgOil) {
		this.avgOil = avgOil;
	}

	public String getTripTime() {
		return tripTime;
	}

	public void setTripTime(String tripTime) {
		this.tripTime = tripTime;
	}

	public int getAlamCount() {
		return alamCount;
	}

	public void setAlamCount(int alamCount) {
		this.alamCount = alamCount;
	}

	public int getCodeCount() {
		return codeCount;
	}

	public void setCodeCount(int codeCount) {
		this.codeCount = codeCount;
	}

	public double getTripMile() {
		return tripMile;
	}

	public void setTripMile(double tripMile) {
		this.tripMile = tripMile;
	}

	public double getTotalTripTime() {
		return totalTripTime;
	}

	public void setTotalTripTime(double totalTripTime) {
		this.totalTripTime = totalTripTime;
	}

}
