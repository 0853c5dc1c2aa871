// Stand-in for the Baidu Map SDK's Symbol: keeps a line's colour and width.
package com.baidu.mapapi.map;

public class Symbol {
	private Color lineColor;
	private int lineWidth;

	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;
	}

	public void setLineSymbol(Color color, int width) {
		lineColor = color;
		lineWidth = width;
	}
}
