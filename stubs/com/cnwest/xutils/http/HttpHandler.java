/*
 * Stand-in replacement for the xUtils-2.x fork (com.cnwest.xutils), written from its callers in
 * this project. One request, run on a background thread through java.net.HttpURLConnection (so
 * the JVM proxy settings apply); its callbacks are posted to the Android main thread.
 */
package com.cnwest.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

import android.os.Handler;
import android.os.Looper;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.cnwest.xutils.http.client.HttpRequest;

public class HttpHandler<T> implements Runnable {
	private static final int TIMEOUT = 15 * 1000;

	private final HttpRequest.HttpMethod method;
	private final String url;
	private final HttpEntity entity;
	private final RequestCallBack<T> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private volatile boolean cancelled = false;
	private boolean finished = false;

	public HttpHandler(HttpRequest.HttpMethod method, String url, HttpEntity entity, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.entity = entity;
		this.callBack = callBack;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					HttpHandler.this.callBack.onStart();
				}
			}
		});
	}

	/**
	 * Stops the request: no further callback but onCancelled, which is posted once.
	 */
	public void cancel() {
		if (cancelled || finished) {
			return;
		}
		cancelled = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onCancelled();
			}
		});
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			if (entity != null) {
				conn.setDoOutput(true);
				if (entity.getContentType() != null) {
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				}
				long total = entity.getContentLength();
				if (total >= 0) {
					conn.setFixedLengthStreamingMode(total);
				} else {
					conn.setChunkedStreamingMode(0);
				}
				OutputStream out = new ProgressOutputStream(conn.getOutputStream(), total);
				entity.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String body = in == null ? null : readText(in, charsetOf(conn.getContentType()));
			if (code < 300) {
				deliverSuccess(body);
			} else {
				String message = conn.getResponseMessage();
				deliverFailure(new HttpException(code + " " + message), message);
			}
		} catch (Exception e) {
			// No retry is made here, so any exception fails the request at once, whereas xUtils
			// 2.x retries a request that failed with an I/O error before it reports onFailure.
			deliverFailure(new HttpException(e), e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void deliverSuccess(final String body) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					finished = true;
					callBack.onSuccess(new ResponseInfo<T>((T) body));
				}
			}
		});
	}

	private void deliverFailure(final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					finished = true;
					callBack.onFailure(error, msg);
				}
			}
		});
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	private static String readText(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return new String(bytes.toByteArray(), charset);
		} finally {
			in.close();
		}
	}

	/**
	 * Counts the body bytes written, reports them through onLoading and stops the upload once the
	 * request is cancelled.
	 */
	private class ProgressOutputStream extends FilterOutputStream {
		private final long total;
		private long current = 0;

		ProgressOutputStream(OutputStream out, long total) {
			super(out);
			this.total = total;
		}

		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (cancelled) {
				throw new InterruptedIOException("cancelled");
			}
			out.write(b, off, len);
			current += len;
			final long sent = current;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!cancelled) {
						callBack.onLoading(total, sent, true);
					}
				}
			});
		}
	}
}
