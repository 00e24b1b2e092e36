package com.ixberix.cnwest.base.request;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import com.cnwest.xutils.HttpUtils;
import com.cnwest.xutils.http.HttpHandler;
import com.cnwest.xutils.http.RequestParams;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.cnwest.xutils.http.client.HttpRequest;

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

	public HttpHandler<String> execute(String url, JSONObject params) {
		RequestParams requestParams = new RequestParams();
		requestParams.setBodyEntity(new StringEntity(params.toString(), ContentType.APPLICATION_JSON));
		return httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, requestCallBack);
	}
}
