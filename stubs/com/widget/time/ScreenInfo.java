// Stand-in for the wheel date-picker library's ScreenInfo: the activity's screen height in pixels.
package com.widget.time;

import android.app.Activity;

public class ScreenInfo {
	private final int height;

	public ScreenInfo(Activity activity) {
		height = activity.getResources().getDisplayMetrics().heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
