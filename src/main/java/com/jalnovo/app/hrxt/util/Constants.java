/*
 * Returns the default display's width in pixels from the given WindowManager.
 */
package com.jalnovo.app.hrxt.util;

import android.view.WindowManager;

/**
 * @Description: 常量与屏幕参数
 */
public class Constants {

	public static int getScreenWidth(WindowManager wm) {
		return wm.getDefaultDisplay().getWidth();
	}
}
