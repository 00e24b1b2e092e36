/*
 * Decides whether pictures may load: with the data-saving setting off the answer is always yes,
 * and with it on, only when the active network is Wi-Fi.
 */
package com.ixberix.cnwest.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixberix.cnwest.common.CommonData;

/**
 * 网络工具
 */
public class NetTools {

	/**
	 * 是否加载图片：打开省流量模式且当前不是WIFI时不加载
	 */
	public static boolean checkOutShowPic(Context ctx) {
		if (!ctx.getSharedPreferences(CommonData.SPSETTINGNAME, Context.MODE_PRIVATE).getBoolean(
				CommonData.SPFEEDSMODE, false))
			return true;
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network gives null, which counts as not Wi-Fi, so pictures stay off while
		// offline in data-saving mode.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
