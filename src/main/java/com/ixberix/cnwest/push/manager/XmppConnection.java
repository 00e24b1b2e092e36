package com.ixberix.cnwest.push.manager;

import android.content.Context;

import com.ixberix.cnwest.common.CommonRequestUrl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;

/**
 * Holds the one connection to the push server. The server's address is asked from
 * GetDGPushServerinfoService when the connection is first needed. Call it off the main thread.
 */
public class XmppConnection {

	private static XMPPConnection connection = null;

	/**
	 * @return the shared connection, not necessarily connected yet, or null while the push
	 *         server's address cannot be had
	 */
	public static synchronized XMPPConnection getConnection(Context context) {
		if (connection == null) {
			try {
				JSONObject info = getServerInfo();
				if ("1".equals(info.optString("result"))) {
					ConnectionConfiguration config = new ConnectionConfiguration(
							info.getString("ip"), info.getInt("port"),
							info.getString("domain"));
					connection = new XMPPConnection(config);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return connection;
	}

	private static JSONObject getServerInfo() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(
				CommonRequestUrl.GetDGPushServerinfoService).openConnection();
		try {
			byte[] params = new JSONObject().toString().getBytes("UTF-8");
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setFixedLengthStreamingMode(params.length);
			OutputStream out = conn.getOutputStream();
			out.write(params);
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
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
