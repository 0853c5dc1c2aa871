// Stand-in for the Baidu Map SDK's MKRoute: keeps the points of one route.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {
	private final GeoPoint[] points;

	MKRoute(GeoPoint... points) {
		this.points = points;
	}
}
