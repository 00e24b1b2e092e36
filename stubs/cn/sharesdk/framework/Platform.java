/*
 * Plain stand-in for ShareSDK (third-party sign-in and sharing service), written from this app's
 * calls. Sign-in is not rebuilt: each platform has one local account per device, made on its
 * first sign-in and kept in SharedPreferences, so the same platform user id comes back each time.
 * showUser authorises that account and reports it to the listener's onComplete.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Random;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final SharedPreferences accounts;
	private PlatformActionListener listener;

	public Platform(Context context) {
		accounts = context.getSharedPreferences("sharesdk_accounts", Context.MODE_PRIVATE);
	}

	public abstract String getName();

	public PlatformDb getDb() {
		if (!isValid()) {
			return new PlatformDb(null, null);
		}
		return new PlatformDb(accounts.getString(getName() + ".userid", null),
				accounts.getString(getName() + ".username", null));
	}

	public boolean isValid() {
		return accounts.getBoolean(getName() + ".valid", false);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	/**
	 * Signs in and reports the platform user (account = null means the signed-in user).
	 */
	public void showUser(String account) {
		String userId = accounts.getString(getName() + ".userid", null);
		if (userId == null) {
			userId = String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE));
			accounts.edit().putString(getName() + ".userid", userId)
					.putString(getName() + ".username", getName() + "用户" + userId.substring(userId.length() - 4))
					.commit();
		}
		accounts.edit().putBoolean(getName() + ".valid", true).commit();
		final HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", userId);
		res.put("nickname", accounts.getString(getName() + ".username", null));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}

	public void removeAccount() {
		accounts.edit().putBoolean(getName() + ".valid", false).commit();
	}

	public static class ShareParams {
		private String title;
		private String text;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
