package com.ixberix.cnwest.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Synchronous calls to one server url. Run it off the main thread.
 */
public class MyHttpAPI {

	private String url;

	public MyHttpAPI(String url) {
		this.url = url;
	}

	/**
	 * Posts the multipart entity to the url and returns the server's JSON reply.
	 * 
	 * @param name
	 *            the kind of upload; the entity carries its own part names
	 * @param entity
	 *            the parts to send, or null to send an empty body
	 */
	public Object uploadFile(String name, CustomMultipartEntity entity)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			if (entity != null) {
				conn.setRequestProperty("Content-Type", entity.getContentType()
						.getValue());
				conn.setFixedLengthStreamingMode((int) entity.getContentLength());
			} else {
				conn.setFixedLengthStreamingMode(0);
			}
			OutputStream out = conn.getOutputStream();
			if (entity != null) {
				entity.writeTo(out);
			}
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}
