// Stand-in for the Baidu Location SDK's LocationClientOption: keeps the settings a LocationClient is given.
package com.baidu.location;

/**
 * In this stub the setters only store their values, and LocationClient never reads the option, so
 * scan span, GPS and priority change nothing here, unlike the Baidu SDK.
 */
public class LocationClientOption {
	public static final int NetWorkFirst = 2;

	private boolean openGps;
	private String addrType;
	private String coorType;
	private int scanSpan;
	private boolean cacheDisabled;
	private int priority;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean cacheDisabled) {
		this.cacheDisabled = cacheDisabled;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
