/*
 * Writes debug log lines; a null message is logged as "null".
 */
package cn.velvetix.android.common.util;

import android.util.Log;

/**
 * 日志工具
 */
public class UtilLog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
