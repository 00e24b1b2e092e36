/*
 * Plain stand-in for ShareSDK (third-party sign-in and sharing service), written from this app's
 * calls. There is no service to reach: initialisation and timeouts have no effect.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static void setConnTimeout(int timeout) {
	}

	public static void setReadTimeout(int timeout) {
	}
}
