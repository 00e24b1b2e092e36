/*
 * Stand-in replacement for the xUtils-2.x fork (com.cnwest.xutils), written from its callers in
 * this project. Every method is called on the Android main thread: onStart first, then
 * onLoading while a body is sent, then onSuccess or onFailure, or onCancelled once the request
 * is cancelled.
 */
package com.cnwest.xutils.http.callback;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/**
	 * @param total bytes of the request body, -1 when unknown
	 * @param current bytes of it sent so far
	 * @param isUploading true while the body is sent
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	public void onCancelled() {
	}
}
