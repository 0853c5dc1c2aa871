// Stand-in for the Baidu Map SDK's RouteOverlay: an overlay that keeps the route it shows.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {
	private MKRoute route;

	/**
	 * This stub keeps the route but ignores the activity and map view and draws nothing, unlike
	 * the SDK.
	 */
	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}
}
