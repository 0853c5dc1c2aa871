// Stand-in for the Baidu Map SDK's Geometry: keeps the points of a polyline.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {
	private GeoPoint[] polyLine;

	public void setPolyLine(GeoPoint[] points) {
		polyLine = points;
	}
}
