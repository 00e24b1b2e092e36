/*
 * Keeps a push connection alive. On each start command, if the phone reports an IMEI, a new
 * background thread takes the shared XMPP connection. It calls XmppManager.ConnectServer when the
 * connection is disconnected or not authenticated, and sends a raw packet with a fixed XML string
 * only when it was already connected. START_STICKY is returned, and no binding is offered.
 */
package com.ixberix.cnwest.dingge.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixberix.cnwest.more.PhoneTools;
import com.ixberix.cnwest.push.manager.XmppConnection;
import com.ixberix.cnwest.push.manager.XmppManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;

public class PushService extends Service {

	public static final String ACTION = "com.ixberix.cnwest.slfilm.service.PushService";

	/**
	 * Set in both onCreate and onStartCommand; the worker thread reads this static field rather
	 * than the service instance.
	 */
	public static Context mContext = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		mContext = PushService.this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		mContext = PushService.this;
		if (PhoneTools.getPhoneInfo().getPhoneIMEI() != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					XMPPConnection connection = XmppConnection
							.getConnection(mContext);
					if (connection != null) {
						// A disconnected connection only triggers a reconnect; no packet goes out
						// until a later start command.
						if (!connection.isConnected()) {
							XmppManager.ConnectServer(mContext);
						} else {
							if (!connection.isAuthenticated()) {
								XmppManager.ConnectServer(mContext);
							}

							try {
								connection.sendPacket(new Packet() {
									@Override
									public String toXML() {
										return "dingge";
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		}
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
