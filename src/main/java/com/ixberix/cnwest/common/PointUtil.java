/*
 * Reports a point-earning action to the server and updates the logged-in user's point total from
 * the reply. addPoint(type) posts the user id and the action type as JSON to
 * CommonRequestUrl.AddPointService through BaseRequestPost. The reply is handled later, in the
 * callback.
 */
package com.ixberix.cnwest.common;

import android.content.Context;
import android.os.Handler;

import com.cnwest.xutils.HttpUtils;
import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;

import org.json.JSONObject;

public class PointUtil
{

	/**
	 * 签到积分
	 * 
	 * @param context
	 */
	public static void SignToGetPoint(final Context context, HttpUtils mHttpUtils, Handler handler) {

	}

	/**
	 * 保存签到信息
	 * 
	 * @param uid
	 * @param signInStr
	 */
	public static void saveSignInSP(Context context, String uid, String signInStr) {

	}

	public static void addPoint(Context ctx,HttpUtils mHttpUtils,int douTotal,Boolean flag) {
		
	}



	/**
	 * @Description:获取积分接口
	 * @param ctx
	 * @param mHttpUtils
	 * @param type
	 */
	public static void addPoint(final Context ctx, HttpUtils mHttpUtils,
			String type) {
		try {
			JSONObject params = new JSONObject();
			// With no logged-in user bean this throws before anything is sent; the outer catch
			// only prints the stack trace.
			params.put("userid", BaseApplication.getLoginUserBean().getUserid());
			params.put("type", type);
			new BaseRequestPost(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String result = UtilTools.getJSONString("result", jsonObject);
						// For result "1", the point is updated only if the user is still logged in
						// when the reply arrives. For "2", the server's message is shown as a
						// toast. Other results and network failures are ignored.
						if ("1".equals(result) && UtilTools.isLogin()) {
							BaseApplication.getLoginUserBean().setPoint(
									UtilTools.getJSONString("point", jsonObject));
						} else if ("2".equals(result)) {
							ViewTools.showShortToast(ctx,
									UtilTools.getJSONString("message", jsonObject));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			}).execute(CommonRequestUrl.AddPointService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
