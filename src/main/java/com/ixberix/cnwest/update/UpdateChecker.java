/*
 * Asks a server for the latest release record, compares its versioncode with the installed
 * package's versionCode and, when the server's is higher, offers a dialog whose download button
 * opens the release link. All the work happens in the request callback; showLatest only decides
 * whether the up-to-date, bad-answer and network-failure cases are shown to the user.
 */
package com.ixberix.cnwest.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.cnwest.xutils.HttpUtils;
import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;

import org.json.JSONObject;

/**
 * Compares the installed version with the server's update record and offers the download of a
 * newer one.
 */
public class UpdateChecker {

	/**
	 * @param url
	 *            the update record's service
	 * @param showLatest
	 *            true to tell the user also when there is no newer version or no answer
	 */
	public static void checkForDialog(final Context context, String url,
			final boolean showLatest) {
		new BaseRequestPost(new HttpUtils(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Only a result of "1" counts as a usable record; a missing result key gives
					// null and leads to the failure message.
					if ("1".equals(UtilTools.getJSONString("result", jsonObject))) {
						PackageInfo packInfo = context.getPackageManager()
								.getPackageInfo(context.getPackageName(), 0);
						// Server 12 against installed 11 shows the dialog, while equal codes count
						// as up to date; a missing or non-numeric versioncode throws, and the
						// catch only logs it.
						if (jsonObject.getInt("versioncode") > packInfo.versionCode) {
							// Without a url in the record, the fixed client download address is
							// used.
							String downloadUrl = UtilTools.getJSONString("url", jsonObject);
							showDialog(context, UtilTools.getJSONString("versionname",
									jsonObject), UtilTools.getJSONString("description",
									jsonObject), downloadUrl != null ? downloadUrl
									: CommonRequestUrl.CLIENTDOWNLOADURL);
						} else if (showLatest) {
							ViewTools.showShortToast(context, "已是最新版本");
						}
					} else if (showLatest) {
						ViewTools.showShortToast(context, "获取升级信息失败");
					}
				} catch (Exception e) {
					// A body that is not valid JSON also ends here, and nothing is shown even when
					// showLatest is true.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (showLatest) {
					ViewTools.showShortToast(context, "网络错误");
				}
			}
		}).execute(url, new JSONObject());
	}

	private static void showDialog(final Context context, String versionName,
			String description, final String downloadUrl) {
		// A missing description leaves the message empty.
		ViewTools.showConfirm(context, "发现新版本 " + versionName,
				description != null ? description : "", "立即下载", "以后再说",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(downloadUrl));
						// NEW_TASK is needed when the context is not an activity, or the start
						// would fail.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}, null);
	}
}
