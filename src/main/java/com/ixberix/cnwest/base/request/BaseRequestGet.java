/*
 * Sends a GET through the shared HTTP client and hands the response text to the callback given at
 * construction.
 */
package com.ixberix.cnwest.base.request;

import com.cnwest.xutils.HttpUtils;
import com.cnwest.xutils.http.HttpHandler;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.cnwest.xutils.http.client.HttpRequest;

/**
 * GET请求基类：参数已拼在url中，结果交给回调。
 * 子类的回调在super(...)中创建并引用外部类成员，因此这里只公开构造方法和execute。
 */
public class BaseRequestGet {
	private final HttpUtils httpUtils;
	private final RequestCallBack<String> requestCallBack;

	public BaseRequestGet(HttpUtils httpUtils, RequestCallBack<String> callBack) {
		this.httpUtils = httpUtils;
		this.requestCallBack = callBack;
	}

	public HttpHandler<String> execute(String url) {
		// No params are passed, so any query must already be in url; each call reuses the same
		// callback.
		return httpUtils.send(HttpRequest.HttpMethod.GET, url, null, requestCallBack);
	}
}
