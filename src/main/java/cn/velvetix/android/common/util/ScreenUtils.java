/*
 * Converts dp to pixels by display density: at density 2.0, 10dp gives 20px.
 */
package cn.velvetix.android.common.util;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtils {

	/**
	 * dp转像素
	 **/
	public static float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
