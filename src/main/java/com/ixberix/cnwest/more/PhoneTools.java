/*
 * Builds a PhoneInfo with the device id from TelephonyManager, or with the ANDROID_ID setting when
 * that id is null or reading it throws.
 */
package com.ixberix.cnwest.more;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixberix.cnwest.base.BaseApplication;

/**
 * 手机信息
 */
public class PhoneTools {

	/**
	 * 取本机信息；IMEI是推送服务用的设备标识
	 */
	public static PhoneInfo getPhoneInfo() {
		PhoneInfo info = new PhoneInfo();
		Context ctx = BaseApplication.getSelf();
		try {
			// Any exception here, such as a denied permission, is logged and leaves the field null
			// for the fallback below.
			info.phoneIMEI = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 新系统不允许普通应用读取IMEI，读不到时改用ANDROID_ID
		if (info.phoneIMEI == null)
			info.phoneIMEI = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return info;
	}

	public static class PhoneInfo {

		private String phoneIMEI;

		public String getPhoneIMEI() {
			return phoneIMEI;
		}
	}
}
