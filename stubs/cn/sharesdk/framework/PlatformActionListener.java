/*
 * Plain stand-in for ShareSDK (third-party sign-in and sharing service), written from this app's
 * calls. Receives the result of a platform action (sign-in or share).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
