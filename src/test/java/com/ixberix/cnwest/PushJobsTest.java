package com.ixberix.cnwest;

import static com.ixberix.cnwest.AppHost.*;
import static com.ixberix.cnwest.PeopleJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ixberix.cnwest.bean.NNewsBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.dingge.service.PushService;
import com.ixberix.cnwest.dingge.ui.ArticleListActivity;
import com.ixberix.cnwest.dingge.ui.PushListActivity;
import com.ixberix.cnwest.dingge.ui.SendMessageActivity;
import com.ixberix.cnwest.push.manager.XmppConnection;
import com.ixberix.cnwest.push.manager.XmppManager;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.dingge.R;

import stub.server.StubServer;

/** Private conversations and push: messages, the push service's login and keep-alive, pushed messages and news. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	private Context app;

	/** A device of its own for each test: its IMEI, and no push connection left from another test. */
	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(
				"dev" + System.nanoTime());
		XMPPConnection old = ReflectionHelpers.getStaticField(XmppConnection.class, "connection");
		if (old != null) {
			old.disconnect();
		}
		ReflectionHelpers.setStaticField(XmppConnection.class, "connection", null);
		ReflectionHelpers.setStaticField(XmppManager.class, "listener", null);
	}

	/** The system fires the app's repeating polling alarm; the host runs the push service it starts. */
	private void poll(AppHost host) throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		assertTrue(host.serve() instanceof PushService);
	}

	/** Polls, as the alarm repeats, until the device is logged in to the push server. */
	private void pollUntilLoggedIn(AppHost host) throws Exception {
		for (int tries = 0; tries < 20; tries++) {
			poll(host);
			host.settle(500);
			if (XmppConnection.getConnection(app).isAuthenticated()) {
				return;
			}
		}
		throw new AssertionError("the device did not log in to the push server");
	}

	private Notification notification(AppHost host, int count) throws Exception {
		ShadowNotificationManager shown = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE));
		host.waitFor(() -> shown.getAllNotifications().size() == count);
		return shown.getAllNotifications().get(count - 1);
	}

	/** Job 35: a conversation opened from the profile: sending, the title from the server, older messages on pull. */
	@Test
	public void job35_conversation() throws Exception {
		AppHost host = start();
		String bob = host.register("Bob35");
		host.register("Ann35");
		SendMessageActivity chat = chatWith(host, bob);
		assertEquals("Bob35", text(chat, R.id.tvCenterTitle));
		chat.findViewById(R.id.btnSend).performClick();
		assertEquals("消息不能为空", toast());
		for (int i = 1; i <= 21; i++) {
			send(host, chat, "m" + i);
		}
		assertEquals(21, count(list(chat)));
		assertEquals("m21", text(row(list(chat), 20), R.id.tvMessage));
		chat.findViewById(R.id.btnLeft).performClick();
		SendMessageActivity again = chatWith(host, bob);
		assertEquals(20, count(list(again)));
		assertEquals("m2", text(row(list(again), 0), R.id.tvMessage));
		// a pull that fails on the network leaves the next pull at the older page
		System.setProperty("https.proxyPort", "1");
		host.pull(again.findViewById(R.id.pull_refresh_list));
		host.waitFor(() -> "网络错误".equals(toast()));
		StubServer.start();
		host.pull(again.findViewById(R.id.pull_refresh_list));
		host.waitFor(() -> count(list(again)) == 21);
		assertEquals("m1", text(row(list(again), 0), R.id.tvMessage));
		host.pull(again.findViewById(R.id.pull_refresh_list));
		host.waitFor(() -> "没有历史消息了".equals(toast()));
		// turned, then ended by the system: the conversation lets go of its receiver and its open chat
		again.findViewById(R.id.btnLeft).performClick();
		ActivityController<SendMessageActivity> turned = Robolectric.buildActivity(SendMessageActivity.class,
				again.getIntent()).setup();
		turned.recreate().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
				new Intent("android.intent.action.message")).isEmpty());
		assertFalse(UtilTools.getStringSharedPreferences(app, CommonData.SP_MESSAGE_ALL, CommonData.SP_MESSAGE_TOID,
				",").contains("," + bob + ","));
	}

	/**
	 * Jobs 4d and 4e: the polled push service logs the device in to the push server once it is
	 * registered, and keeps it there with its keep-alive; a message for the device's user arrives
	 * as a notification that opens the conversation, and a later one refreshes that open
	 * conversation instead.
	 */
	@Test
	public void job04d_04e_pushedMessage() throws Exception {
		AppHost host = start();
		// the app's first poll comes before its device is registered: the login fails
		poll(host);
		host.settle(1000);
		assertFalse(XmppConnection.getConnection(app).isAuthenticated());
		String bob = host.register("Bob04");
		login(host, host.username);
		pollUntilLoggedIn(host);
		// the next poll sends the keep-alive on the same session
		poll(host);
		String ann = host.register("Ann04");
		SendMessageActivity annChat = chatWith(host, bob);
		send(host, annChat, "hello");
		Notification note = notification(host, 1);
		assertEquals("Ann04: hello", title(note));
		note.contentIntent.send();
		SendMessageActivity bobChat = host.follow();
		host.waitFor(() -> count(list(bobChat)) == 1);
		assertEquals(bob, bobChat.getIntent().getStringExtra(CommonData.INTENT_USER_ID));
		assertEquals(ann, bobChat.getIntent().getStringExtra(CommonData.INTENT_TO_ID));
		assertEquals("Ann04", text(bobChat, R.id.tvCenterTitle));
		send(host, annChat, "again");
		host.waitFor(() -> count(list(bobChat)) == 2);
		assertEquals("again", text(row(list(bobChat), 1), R.id.tvMessage));
		assertEquals("Ann04: hello", title(notification(host, 1)));
		// once the conversation is left, the next message notifies again
		bobChat.findViewById(R.id.btnLeft).performClick();
		send(host, annChat, "third");
		host.waitFor(() -> "Ann04: third".equals(title(notification(host, 1))));
	}

	private static String title(Notification note) {
		return shadowOf(note).getContentTitle().toString();
	}

	/** Job 43: the operator's news push arrives as a notification that opens PushListActivity with those posts. */
	@Test
	public void job43_newsPush() throws Exception {
		AppHost host = start();
		String bob = host.register("Bob43");
		post(host, "one");
		post(host, "two");
		post(host, "three");
		login(host, host.username);
		pollUntilLoggedIn(host);
		ArticleListActivity posts = postsOf(host, bob);
		int newest = ((NNewsBean) list(posts).getItemAtPosition(list(posts).getHeaderViewsCount())).getId();
		int oldest = ((NNewsBean) list(posts).getItemAtPosition(list(posts).getHeaderViewsCount() + 2)).getId();
		StubServer.pushNews("Two posts", newest, oldest);
		Notification note = notification(host, 1);
		assertEquals("Two posts", title(note));
		note.contentIntent.send();
		PushListActivity pushed = host.follow();
		host.waitFor(() -> count(list(pushed)) == 2);
		assertEquals("three", ((NNewsBean) list(pushed).getItemAtPosition(list(pushed).getHeaderViewsCount()))
				.getNewstitle());
	}
}
