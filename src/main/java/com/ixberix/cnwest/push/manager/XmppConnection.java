package com.ixberix.cnwest.push.manager;

import android.content.Context;

import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.tools.FileHelper;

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
				JSONObject info = new JSONObject(FileHelper.getText(
						CommonRequestUrl.GetDGPushServerinfoService, "utf-8"));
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
}
