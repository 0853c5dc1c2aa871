/*
 * Returns pixel heights as fractions of the default display height, using integer division; a 1920
 * px display gives 480 and 640.
 */
package com.jalnovo.app.hrxt.util;

import android.content.Context;
import android.view.WindowManager;

/**
 * @Description: 按屏幕高度计算区域高度(px)
 */
public class DensityUtil {

	/** 我的车辆底部统计栏：屏幕高度的四分之一 */
	public static int getBottomHeight(Context context, WindowManager wm) {
		return wm.getDefaultDisplay().getHeight() / 4;
	}

	/** 周边页底部功能区：屏幕高度的三分之一 */
	public static int getCurrentHeight(Context context, WindowManager wm) {
		return wm.getDefaultDisplay().getHeight() / 3;
	}
}
