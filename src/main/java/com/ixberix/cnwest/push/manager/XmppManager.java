package com.ixberix.cnwest.push.manager;

import android.content.Context;

import com.cnwest.xutils.HttpUtils;
import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.NotifyTools;
import com.ixberix.cnwest.more.PhoneTools;
import com.ixberix.cnwest.tools.UtilTools;

import java.util.Locale;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

/**
 * Logs the device in to the push server and shows what it pushes. The push account is the one the
 * server makes when the device token (IMEI) is registered: the token in lower case as its name, the
 * token as its password.
 */
public class XmppManager {

	private static final String RESOURCE = "dingge";

	private static PacketListener listener;

	/**
	 * Connects and logs in the shared connection, and shows each pushed message as a
	 * notification. It blocks, so call it off the main thread.
	 */
	public static synchronized void ConnectServer(final Context context) {
		XMPPConnection connection = XmppConnection.getConnection(context);
		String token = PhoneTools.getPhoneInfo().getPhoneIMEI();
		if (connection == null || token == null) {
			return;
		}
		if (listener == null) {
			listener = new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					String body = ((Message) packet).getBody();
					if (body != null) {
						try {
							NotifyTools.showPushNotify(context, body);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
		}
		try {
			if (!connection.isConnected()) {
				connection.connect();
			}
			if (!connection.isAuthenticated()) {
				// A disconnect drops the connection's listeners, so it is added (once) at each login.
				connection.addPacketListener(listener, new PacketTypeFilter(Message.class));
				connection.login(token.toLowerCase(Locale.US), token, RESOURCE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed login (the device's account not made yet) leaves the session unusable: the
			// next poll starts a new one.
			connection.disconnect();
		}
	}

	/**
	 * Tells the server that pushes for the logged-in user, or for no user, go to this device.
	 * 
	 * @param token
	 *            the device IMEI
	 */
	public static void addXmmpTokenUser(Context context, String token) {
		if (token == null) {
			return;
		}
		try {
			JSONObject params = new JSONObject();
			params.put("androidtoken", token);
			if (UtilTools.isLogin()) {
				params.put("userid", BaseApplication.getLoginUserBean().getUserid());
			}
			new BaseRequestPost(new HttpUtils(), new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			}).execute(CommonRequestUrl.AddDGAndroidtokenService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
