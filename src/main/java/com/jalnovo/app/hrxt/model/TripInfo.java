/*
 * Describes one driving trip for an obdId on top of BaseDomain: start coordinates, distance, fuel
 * use, idle time, speeds, harsh acceleration and deceleration, duration, another longitude and
 * latitude pair, and start and end times and addresses. Every measurement is kept as the text it
 * arrived in; nothing here parses numbers or checks units, so consumers must convert. Each String
 * setter maps the literal "null" to "" and otherwise stores the value as given.
 */
package com.jalnovo.app.hrxt.model;

public class TripInfo extends BaseDomain {

	/**
	 * rId and sign are ints that stay 0 until their setters are called, and those setters accept
	 * any value.
	 */
	private int rId;
	private String obdId;
	private String slng;    //驾驶起点经度
	private String slat;  //驾驶起点纬度
	private int sign;    //标识符
	private String tripMile; //行程里程数
	private String totalOil; //总油耗
	private String avgOil;   //平均油耗
	private String linger;   //怠速时间
	private String topSpeed;  //最高时速 
	private String avgSpeed; //平均时速
	private String acce;  //急加速
	private String dece;  //急减速
	private String tripTime; //行程时间
	
	/**
	 * lng and lat are separate from slng and slat; setting one pair leaves the other untouched.
	 */
	private String lng;   //经度
	private String lat;   //纬度
	private String startTime; //起点时间
	private String startAddress; //起点地址
	private String endTime;  //终点时间
	private String endAddress;  //终点地址
	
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
		// equals is called on the argument, so a Java null throws NullPointerException; callers
		// must pass a non-null string to every String setter in this class.
		if (obdId.equals("null")) {
			this.obdId = "";
		}else {
			this.obdId = obdId;
		}
	}
	
	public String getSlng() {
		return slng;
	}
	public void setSlng(String slng) {
		if (slng.equals("null")) {
			this.slng = "";
		}else {
			this.slng = slng;
		}
		
	}
	public String getSlat() {
		return slat;
	}
	public void setSlat(String slat) {
		if (slat.equals("null")) {
			this.slat = "";
		}else {
			this.slat = slat;
		}
	}
	
	public int getSign() {
		return sign;
	}
	public void setSign(int sign) {
		this.sign = sign;
	}
	public String getTripMile() {
		return tripMile;
	}
	public void setTripMile(String tripMile) {
		// For example, setTripMile("null") stores "", while setTripMile("12.5") stores "12.5"
		// unchanged, with no numeric parsing.
		if (tripMile.equals("null")) {
			this.tripMile = "";
		}else {
			this.tripMile = tripMile;
		}
	}
	public String getTotalOil() {
		return totalOil;
	}
	public void setTotalOil(String totalOil) {
		if (totalOil.equals("null")) {
			this.totalOil = "";
		}else{
			this.totalOil = totalOil;
		}
	}
	public String getAvgOil() {
		return avgOil;
	}
	public void setAvgOil(String avgOil) {
		if (avgOil.equals("null")) {
			this.avgOil = "";	
		}else{
			this.avgOil = avgOil;
		}
	}
	public String getLinger() {
		return linger;
	}
	public void setLinger(String linger) {
		if (linger.equals("null")) {
			this.linger = "";
		}else{
			this.linger = linger;
		}
	}
	public String getTopSpeed() {
		return topSpeed;
	}
	public void setTopSpeed(String topSpeed) {
		if (topSpeed.equals("null")) {
			this.topSpeed = "";
		}else {
			this.topSpeed = topSpeed;
		}
	}
	public String getAvgSpeed() {
		return avgSpeed;
	}
	public void setAvgSpeed(String avgSpeed) {
		if (avgSpeed.equals("null")) {
			this.avgSpeed = "";
		}else{
			this.avgSpeed = avgSpeed;
		}
	}
	public String getAcce() {
		return acce;
	}
	public void setAcce(String acce) {
		if (acce.equals("null")) {
			this.acce = "";
		}else{
			this.acce = acce;
		}
	}
	public String getDece() {
		return dece;
	}
	public void setDece(String dece) {
		if (dece.equals("null")) {
			this.dece = "";
		}else{
			this.dece = dece;
		}
	}
	public String getTripTime() {
		return tripTime;
	}
	public void setTripTime(String tripTime) {
		if (tripTime.equals("null")) {
			this.tripTime = "";
		}else{
			this.tripTime = tripTime;
		}
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		if (lng.equals("null")) {
			this.lng = "";
		}else{
			this.lng = lng;
		}
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		if (lat.equals("null")) {
			this.lat = "";
		}else{
			this.lat = lat;
		}
	}
	public String getStartTime() {
		return startTime;
	}
	/**
	 * Times are stored as raw strings, and nothing enforces that startTime comes before endTime.
	 */
	public void setStartTime(String startTime) {
		if (startTime.equals("null")) {
			this.startTime = "";
		}else{
			this.startTime = startTime;
		}
	}
	public String getStartAddress() {
		return startAddress;
	}
	public void setStartAddress(String startAddress) {
		if (startAddress.equals("null")) {
			this.startAddress = "";
		}else{
			this.startAddress = startAddress;
		}
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		if (endTime.equals("null")) {
			this.endTime = "";
		}else{
			this.endTime = endTime;
		}
	}
	public String getEndAddress() {
		return endAddress;
	}
	public void setEndAddress(String endAddress) {
		if (endAddress.equals("null")) {
			this.endAddress = "";
		}else{
			this.endAddress = endAddress;
		}
	}
	
}
