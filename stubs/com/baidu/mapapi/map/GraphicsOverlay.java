// Stand-in for the Baidu Map SDK's GraphicsOverlay: an overlay that keeps the graphics set on it.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {
	private final List<Graphic> graphics = new ArrayList<>();

	/**
	 * This stub keeps the graphics but ignores the map view and draws nothing, unlike the SDK,
	 * which draws them on the map.
	 */
	public GraphicsOverlay(MapView mapView) {
	}

	public void setData(Graphic graphic) {
		graphics.add(graphic);
	}
}
