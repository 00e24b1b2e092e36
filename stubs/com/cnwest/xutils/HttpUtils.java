/*
 * Stand-in replacement for the xUtils-2.x fork (com.cnwest.xutils), written from its callers in
 * this project. Sends each request on its own background thread through HttpURLConnection; the
 * callbacks arrive on the Android main thread.
 */
package com.cnwest.xutils;

import java.io.UnsupportedEncodingException;

import com.cnwest.xutils.http.HttpHandler;
import com.cnwest.xutils.http.RequestParams;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.cnwest.xutils.http.client.HttpRequest;

public class HttpUtils {

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method, encodeUrl(url),
				params == null ? null : params.getEntity(), callBack);
		Thread thread = new Thread(handler, "HttpUtils");
		thread.setDaemon(true);
		thread.start();
		return handler;
	}

	/**
	 * Percent-encodes (UTF-8) the spaces and non-ASCII characters that callers put into URLs
	 * unencoded, e.g. a Chinese city name in the query.
	 */
	private static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < url.length()) {
			int j = i;
			while (j < url.length() && (url.charAt(j) > 0x7f || url.charAt(j) == ' ')) {
				j++;
			}
			if (j == i) {
				sb.append(url.charAt(i++));
				continue;
			}
			try {
				for (byte b : url.substring(i, j).getBytes("UTF-8")) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			i = j;
		}
		return sb.toString();
	}
}
