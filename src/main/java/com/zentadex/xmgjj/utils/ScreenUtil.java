/*
 * Returns the default display's width in pixels, read into a fresh DisplayMetrics through the
 * window manager.
 */
package com.zentadex.xmgjj.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * @see 获取手机屏幕宽度
 * 
 */
public class ScreenUtil {

	public static int getScreenWidth(Context context) {
		WindowManager wManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		return width;
	}

}
