/*
 * Plain stand-in for ShareSDK's OnekeyShare (sharing service), written from this app's calls.
 * Lets the caller change the shared content for the chosen platform before it is sent.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
