// Stand-in for the Baidu Map SDK's MyLocationOverlay: keeps the device position it shows, its compass flag and its mode.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	public enum LocationMode { FOLLOWING }

	private LocationData data;
	private boolean compassEnabled;
	private LocationMode locationMode;

	/**
	 * This stub keeps the location, compass flag and mode but ignores the map view and draws
	 * nothing, unlike the SDK.
	 */
	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void enableCompass() {
		compassEnabled = true;
	}

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	protected boolean dispatchTap() {
		return false;
	}
}
