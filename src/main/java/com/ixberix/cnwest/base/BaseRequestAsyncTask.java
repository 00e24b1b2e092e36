/*
 * Base class for server-request tasks, in which subclasses implement doInBackground. If a listener
 * is given, it gets begin and end callbacks on the UI thread. Without one, the result is read as a
 * JSONObject and any message or error is shown only when the task's context is still the current
 * activity.
 */
package com.ixberix.cnwest.base;

import android.content.Context;
import android.os.AsyncTask;

import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonResult;
import com.ixberix.cnwest.tools.ViewTools;

import org.json.JSONObject;

/**
 * 请求服务器基类
 * 
 * 
 */
public abstract class BaseRequestAsyncTask extends AsyncTask<Object, Object, Object> {
	protected RequestServerListener requestServerListener;
	protected Context context;

	/**
	 * Both fields stay null here, so results always take the fallback branch of onPostExecute.
	 */
	public BaseRequestAsyncTask() {
	}

	public BaseRequestAsyncTask(Context context, RequestServerListener requestServerListener) {
		this.requestServerListener = requestServerListener;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (requestServerListener != null) {
			requestServerListener.onRequestServerBegin();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		try {
			if (requestServerListener != null) {
				requestServerListener.onRequestServerEnd(result);
			} else {
				// Handles the case with no listener: the result must be a JSONObject with a
				// "result" key. Any other type, or a missing key, throws and ends in the catch
				// below.
				if (result != null && ((JSONObject) result).get("result").equals(CommonResult.SUCCESS)) {
					// 成功时无需提示
				} else if (result != null && ((JSONObject) result).getString("result").equals(CommonResult.MESSAGE)) {
					// The check is by reference: it shows no message if the user has since moved
					// to another activity.
					if (this.context == CommonData.currentActivity) {
						ViewTools.showMessage(CommonData.currentActivity, ((JSONObject) result).getString("message"));
					}
				} else {
					// A null result also lands here and shows the network error text.
					if (this.context == CommonData.currentActivity) {
						ViewTools.showMessage(CommonData.currentActivity, "网络错误");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求服务器结束监听器
	 * 
	 */
	public interface RequestServerListener {
		/**
		 * 请求服务器开始
		 */
		void onRequestServerBegin();

		/**
		 * 请求服务器结束
		 */
		void onRequestServerEnd(Object result);
	}

}
