/*
 * Sends parameters as a JSON POST body through the shared HTTP client. While a user is logged in,
 * it adds that user's id when the caller left it out.
 */
package com.ixberix.cnwest.base.request;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import com.cnwest.xutils.HttpUtils;
import com.cnwest.xutils.http.HttpHandler;
import com.cnwest.xutils.http.RequestParams;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.cnwest.xutils.http.client.HttpRequest;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.tools.UtilTools;

/**
 * POST请求基类：参数以JSON（UTF-8）作为请求体发送，结果交给回调。
 * 子类的回调在super(...)中创建并引用外部类成员，因此这里只公开构造方法和execute。
 */
public class BaseRequestPost {
	private final HttpUtils httpUtils;
	private final RequestCallBack<String> requestCallBack;

	public BaseRequestPost(HttpUtils httpUtils, RequestCallBack<String> callBack) {
		this.httpUtils = httpUtils;
		this.requestCallBack = callBack;
	}

	/**
	 * params must not be null, and it is changed in place: loginid may be added to the caller's
	 * own object.
	 */
	public HttpHandler<String> execute(String url, JSONObject params) {
		// 关注状态（isattention）是相对登录用户的，请求本身不带时由这里附上登录用户ID
		if (UtilTools.isLogin() && !params.has("loginid")) {
			try {
				// getUserid returns an Integer, so the JSON gets a number rather than a string.
				params.put("loginid", BaseApplication.getLoginUserBean().getUserid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		RequestParams requestParams = new RequestParams();
		// The whole JSON text becomes the body, with content type application/json and UTF-8 from
		// ContentType.APPLICATION_JSON.
		requestParams.setBodyEntity(new StringEntity(params.toString(), ContentType.APPLICATION_JSON));
		return httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, requestCallBack);
	}
}
