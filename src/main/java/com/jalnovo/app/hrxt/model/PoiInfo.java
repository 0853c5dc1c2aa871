/*
 * Carries one point of interest: name, latitude and longitude as text, an address, a phone number,
 * a list position and two forms of distance. The fields are public, so code that assigns them
 * directly skips the setters, and only the setters map the text "null" to an empty string.
 */
package com.jalnovo.app.hrxt.model;

import java.io.Serializable;

/**
 * POI点的信息封装类
 */
public class PoiInfo implements Serializable {
	public String pName;       // name
	public String pLat;        // lat
	public String pLon;        // lon
	public String pAddr;       // address
	public int index = 0;      // 索引
	public String tel;    		// 电话
	public String mileage; 	// 接口返回距离 m
	/**
	 * Nothing in the class derives mile from mileage; each is set on its own, so they agree only
	 * if the caller keeps them in step.
	 */
	public double mile;		//单位千米
	
	public String getpName() {
		return pName;
	}
	public void setpName(String pName) {
		// A Java null throws NullPointerException from equals instead of being stored; this holds
		// for every String setter in this class.
		if (pName.equals("null")) {
			this.pName = "";
		}else{
			this.pName = pName;
		}
		
	}
	public String getpLat() {
		return pLat;
	}
	public void setpLat(String pLat) {
		if (pLat.equals("null")) {
			this.pLat = "";
		}else{
			this.pLat = pLat;
		}
		
	}
	public String getpLon() {
		return pLon;
	}
	public void setpLon(String pLon) {
		if (pLon.equals("null")) {
			this.pLon = "";
		}else{
			this.pLon = pLon;
		}
		
	}
	public String getpAddr() {
		return pAddr;
	}
	public void setpAddr(String pAddr) {
		if (pAddr.equals("null")) {
			this.pAddr = "";
		}else{
			this.pAddr = pAddr;
		}
		
	}
	
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		if (tel.equals("null")) {
			this.tel = "";
		}else{
			this.tel = tel;
		}
	}
	
	public String getMileage() {
		return mileage;
	}
	public void setMileage(String mileage) {
		if (mileage.equals("null")) {
			this.mileage = "";
		} else{
			this.mileage = mileage;
		}
	}
	public double getMile() {
		return mile;
	}
	public void setMile(double mile) {
		this.mile = mile;
	}
	
}
