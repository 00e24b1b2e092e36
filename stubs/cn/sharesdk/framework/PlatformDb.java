/*
 * Plain stand-in for ShareSDK (third-party sign-in and sharing service), written from this app's
 * calls. The signed-in platform user; null values while the platform is not authorised.
 */
package cn.sharesdk.framework;

public class PlatformDb {
	private final String userId;
	private final String userName;

	PlatformDb(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
