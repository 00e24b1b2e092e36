/*
 * Plain stand-in for ShareSDK's OnekeyShare (sharing service), written from this app's calls.
 * Sharing is not rebuilt: show() lets the user pick a platform in a plain list dialog (or takes
 * the one set with setPlatform), hands the content to the customize callback, and reports the
 * share as done to the callback's onComplete with the shared content; dismissing the list reports
 * onCancel.
 */
package cn.sharesdk.onekeyshare;

import java.util.HashMap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {
	private static final int ACTION_SHARE = 9;
	private static final String[] PLATFORMS = { SinaWeibo.NAME, QQ.NAME, Wechat.NAME, Renren.NAME };

	private final HashMap<String, Object> content = new HashMap<String, Object>();
	private String platform;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	/**
	 * Ignored in this stub, whereas ShareSDK's OnekeyShare shows this icon and title in a
	 * notification while a share is sent.
	 */
	public void setNotification(int icon, String title) {
	}

	public void setImageUrl(String imageUrl) {
		content.put("imageUrl", imageUrl);
	}

	public void setImagePath(String imagePath) {
		content.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		content.put("url", url);
	}

	public void setTitleUrl(String titleUrl) {
		content.put("titleUrl", titleUrl);
	}

	public void setTitle(String title) {
		content.put("title", title);
	}

	public void setText(String text) {
		content.put("text", text);
	}

	public void setComment(String comment) {
		content.put("comment", comment);
	}

	public void setLatitude(float latitude) {
		content.put("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		content.put("longitude", longitude);
	}

	/**
	 * Ignored here, whereas in ShareSDK silent sharing skips the edit page and shares at once.
	 */
	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	public void show(final Context context) {
		if (platform != null) {
			share(newPlatform(context, platform));
			return;
		}
		new AlertDialog.Builder(context).setTitle("分享到")
				.setItems(PLATFORMS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(newPlatform(context, PLATFORMS[which]));
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (callback != null) {
							callback.onCancel(null, ACTION_SHARE);
						}
					}
				}).show();
	}

	private static Platform newPlatform(Context context, final String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		} else if (QQ.NAME.equals(name)) {
			return new QQ(context);
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		} else if (Renren.NAME.equals(name)) {
			return new Renren(context);
		}
		return new Platform(context) {
			@Override
			public String getName() {
				return name;
			}
		};
	}

	private void share(final Platform target) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle((String) content.get("title"));
		params.setText((String) content.get("text"));
		if (customizeCallback != null) {
			customizeCallback.onShare(target, params);
		}
		// No share is sent, and edits the customize callback makes to params are never read back,
		// so onComplete just gets the content map, whereas ShareSDK reports the result of a real
		// share on the platform.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onComplete(target, ACTION_SHARE, content);
				}
			}
		});
	}
}
