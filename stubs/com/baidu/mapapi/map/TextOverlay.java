// Stand-in for the Baidu Map SDK's TextOverlay: an overlay that keeps its text labels.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class TextOverlay extends Overlay {
	private final List<TextItem> texts = new ArrayList<>();

	/**
	 * This stub keeps the labels but ignores the map view and draws nothing, unlike the SDK.
	 */
	public TextOverlay(MapView mapView) {
	}

	public void addText(TextItem item) {
		texts.add(item);
	}
}
