/*
 * Wraps the follow, unfollow and activity-logging server calls as static helpers. Each builds a
 * JSON body with the logged-in user's id, posts it through BaseRequestPost to an endpoint from
 * CommonRequestUrl, and reads the reply's "result" code in an anonymous RequestCallBack (1
 * success, 2 server message, 3 server error). A successful follow then calls AddAction to record
 * an "attention" action, so one follow sends two requests. The first AddAttention and
 * RemoveAttention also show a loading dialog and flip the given TextView between the followed and
 * unfollowed looks.
 */
package com.ixberix.cnwest.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.TextView;

import com.cnwest.xutils.HttpUtils;
import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.dingge.R;

import org.json.JSONObject;

public class DgTools {

	
	/**
	 * 关注某人
	 * @param context
	 * @param toid
	 * @param tvModify
	 */
	public static void AddAttention(final Context context, final String toid, final TextView tvModify) {
		final Context mContext = context;
		JSONObject params = new JSONObject();
		try {
			// If getLoginUserBean() returns null, the NullPointerException lands in the outer
			// catch and no request is sent, so a logged-in user is a precondition.
			params.put("userid", BaseApplication.getLoginUserBean().getUserid());
			params.put("toid", toid);
			// A fresh HttpUtils is created for every call, and the callback below handles the
			// reply for this request alone.
			new BaseRequestPost(new HttpUtils(), new RequestCallBack<String>() {
				// this request's own loading dialog
				ProgressDialog progressDialog;

				@Override
				public void onStart() {
					super.onStart();
					// The dialog field is set only here, so onSuccess and onFailure rely on
					// onStart having run first; otherwise dismiss() would throw on null.
					progressDialog = ViewTools.showLoading(mContext, "正在执行操作...");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Dismissed before the null check, so the dialog closes even when no response
					// object arrives.
					progressDialog.dismiss();
					if (responseInfo != null) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// These literals match CommonResult's SUCCESS, MESSAGE and FAIL. Any
							// other value, or a body that is not valid JSON (caught below), shows
							// nothing.
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								// An empty newsid makes AddAction leave the newsid key out, so
								// this follow is logged without a news item.
								DgTools.AddAction(mContext, "", toid, "attention");
								ViewTools.showShortToast(mContext, "关注成功！");
								// Switches the button to the followed look; RemoveAttention sets
								// the reverse text, background and color.
								tvModify.setText("已关注");
								tvModify.setBackgroundResource(R.drawable.user_info_pressed);
								tvModify.setTextColor(context.getResources().getColor(R.color.user_fans_selected));
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								// getString throws if the reply has no message field; the catch
								// below swallows that, so no toast appears.
								ViewTools.showShortToast(mContext, jsonObject.getString("message"));
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("3")) {
								ViewTools.showShortToast(mContext, "关注失败，服务器错误！");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					progressDialog.dismiss();
					ViewTools.showShortToast(mContext, "关注失败，网络错误！");
				}
			}).execute(CommonRequestUrl.AddAttentionService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 关注某人
	 * @param context
	 * @param newsid
	 * @param toid
	 */
	public static void AddAttention(final Context context, final String newsid, final String toid) {
		// Unlike the first overload, this one shows no dialog and changes no view. It passes
		// newsid through, so the logged action is tied to that news item.
		final Context mContext = context;
		JSONObject params = new JSONObject();
		try {
			params.put("userid", BaseApplication.getLoginUserBean().getUserid());
			params.put("toid", toid);
			new BaseRequestPost(new HttpUtils(), new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo != null) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								DgTools.AddAction(context, newsid, toid, "attention");
								ViewTools.showShortToast(mContext, "关注成功");
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								ViewTools.showShortToast(mContext, jsonObject.getString("message"));
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("3")) {
								ViewTools.showShortToast(mContext, "服务器错误！");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ViewTools.showShortToast(mContext, "网络错误！");
				}
			}).execute(CommonRequestUrl.AddAttentionService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 取消关注
	 * @param context
	 * @param toid
	 * @param tvModify
	 */
	public static void RemoveAttention(final Context context, final String toid, final TextView tvModify) {
		final Context mContext = context;
		JSONObject params = new JSONObject();
		try {
			params.put("userid", BaseApplication.getLoginUserBean().getUserid());
			params.put("toid", toid);
			new BaseRequestPost(new HttpUtils(), new RequestCallBack<String>() {
				// this request's own loading dialog
				ProgressDialog progressDialog;

				@Override
				public void onStart() {
					super.onStart();
					progressDialog = ViewTools.showLoading(mContext, "正在执行操作...");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progressDialog.dismiss();
					if (responseInfo != null) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// Unfollowing records no action, unlike a successful follow.
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								tvModify.setText("+关注");
								tvModify.setBackgroundResource(R.drawable.user_green_transparent);
								tvModify.setTextColor(context.getResources().getColor(R.color.white));
								ViewTools.showShortToast(mContext, "取消关注成功！");
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								ViewTools.showShortToast(mContext, jsonObject.getString("message"));
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("3")) {
								ViewTools.showShortToast(mContext, "取消关注失败，服务器错误！");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					progressDialog.dismiss();
					ViewTools.showShortToast(mContext, "取消关注失败，网络错误！");
				}
			}).execute(CommonRequestUrl.RemoveAttentionService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 	添加动态
	 * @param context
	 * @param newsid
	 * @param toid
	 * @param action
	 */
	public static void AddAction(Context context, String newsid, String toid, String action) {
		JSONObject params = new JSONObject();
		try {
			// Only a non-empty newsid is sent, so callers pass "" to omit it, as the first
			// AddAttention does.
			if (!"".equals(newsid)) {
				params.put("newsid", newsid);
			}
			params.put("toid", toid);
			params.put("userid", BaseApplication.getLoginUserBean().getUserid());
			params.put("action", action);
			// Neither the reply branches nor onFailure act on the outcome, so callers cannot learn
			// whether the action was stored.
			new BaseRequestPost(new HttpUtils(), new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo != null) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								
							} else if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
								
							} else if (UtilTools.getJSONString("result", jsonObject)
									.equals("3")) {
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			}).execute(CommonRequestUrl.AddDGActionService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
