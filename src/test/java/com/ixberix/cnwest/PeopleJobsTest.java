package com.ixberix.cnwest;

import static com.ixberix.cnwest.AppHost.confirm;
import static com.ixberix.cnwest.AppHost.count;
import static com.ixberix.cnwest.AppHost.row;
import static com.ixberix.cnwest.AppHost.text;
import static com.ixberix.cnwest.AppHost.toast;
import static com.ixberix.cnwest.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.bean.NNewsBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.JumpTools;
import com.ixberix.cnwest.dingge.ui.ArticleListActivity;
import com.ixberix.cnwest.dingge.ui.FansActivity;
import com.ixberix.cnwest.dingge.ui.LoginActivity;
import com.ixberix.cnwest.dingge.ui.MainTabActivity;
import com.ixberix.cnwest.dingge.ui.MyAttentionActivity;
import com.ixberix.cnwest.dingge.ui.SearchActivity;
import com.ixberix.cnwest.dingge.ui.SendMessageActivity;
import com.ixberix.cnwest.dingge.ui.TakePhotoActivity;
import com.ixberix.cnwest.dingge.ui.UserCenterActivity;
import com.ixberix.cnwest.dingge.ui.UserInfoActivity;
import com.ixberix.cnwest.dingge.ui.UserStoreActivity;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.dingge.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stub.server.StubServer;

/** People, favourites, search and tab 3: profiles, following, fans, search, the activity items, the inbox and its dot. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

	/** The app as started: the main tabs are there under every other screen. */
	static AppHost start() throws Exception {
		AppHost host = new AppHost();
		main = host.launch(MainTabActivity.class);
		return host;
	}

	static MainTabActivity main;

	/** Logs in through LoginActivity as the user with that user name. */
	static void login(AppHost host, String username) throws Exception {
		LoginActivity login = host.launch(LoginActivity.class);
		type(login, R.id.etUserName, username);
		type(login, R.id.etPassword, "secret1");
		login.findViewById(R.id.btnLogin).performClick();
		host.waitFor(() -> BaseApplication.getLoginUserBean() != null
				&& username.equals(BaseApplication.getLoginUserBean().getUsername()));
	}

	/** Posts a photo with this caption as the logged-in user (job 39): the camera screen hands back a file. */
	static void post(AppHost host, String caption) throws Exception {
		TakePhotoActivity take = host.launch(TakePhotoActivity.class);
		Intent camera = shadowOf(take).getNextStartedActivity();
		File photo = new File(take.getCacheDir(), "p" + System.nanoTime() + ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 });
		out.close();
		shadowOf(take).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
		type(take, R.id.etBrokenContent, caption);
		take.findViewById(R.id.btnSubmit).performClick();
		host.waitFor(take::isFinishing);
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The "more" menu of a post's row, once tapped open. */
	static View menu(View post) {
		post.findViewById(R.id.ivReport).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps the view and waits for the toast the app shows in answer. */
	static void tap(AppHost host, View view, String toast) throws Exception {
		ShadowToast.reset();
		view.performClick();
		host.waitFor(() -> toast.equals(toast()));
	}

	/** The post page of a user's posts, as a row in the feed opens it. */
	static ArticleListActivity postsOf(AppHost host, String userid) throws Exception {
		ArticleListActivity posts = host.launch(new Intent(RuntimeEnvironment.getApplication(),
				ArticleListActivity.class).putExtra(CommonData.INTENT_USER_ID, userid));
		host.waitFor(() -> count(list(posts)) > 0);
		return posts;
	}

	/** The profile of the user the app asked to show, once loaded. */
	static UserCenterActivity profile(AppHost host) throws Exception {
		Intent intent = host.nextStarted();
		assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
		UserCenterActivity center = host.launch(intent);
		host.waitFor(() -> text(center, R.id.tvUsername).length() > 0);
		return center;
	}

	/** Job 29: a post's avatar opens its author's profile with the counts, works and follow buttons. */
	@Test
	public void job29_profileFromPostAvatar() throws Exception {
		AppHost host = start();
		String bob = host.register("Bob29");
		post(host, "bob's first");
		host.register("Ann29");
		ArticleListActivity posts = postsOf(host, bob);
		assertEquals(1, count(list(posts)));
		row(list(posts), 0).findViewById(R.id.ivHeader).performClick();
		UserCenterActivity center = profile(host);
		assertEquals("Bob29", text(center, R.id.tvUsername));
		assertEquals("1", text(center, R.id.number_works));
		assertEquals("0", text(center, R.id.number_fans));
		assertEquals("+关注", text(center, R.id.btAttention));
		assertEquals(View.VISIBLE, center.findViewById(R.id.btMessage).getVisibility());
		assertEquals(View.GONE, center.findViewById(R.id.btModify).getVisibility());
		host.waitFor(() -> count((AdapterView<?>) center.findViewById(R.id.pull_refresh_grid)) == 1);
		center.findViewById(R.id.ivLeft).performClick();
		assertTrue(center.isFinishing());
	}

	/** The user page the app asked for, as the host launches it, once loaded. */
	static FansActivity users(AppHost host) throws Exception {
		FansActivity users = host.follow();
		host.waitFor(() -> users.findViewById(R.id.reLayoutLoading).getVisibility() == View.GONE);
		// it loads on create and again on resume: both answers are in once the second has replaced the list
		host.settle(500);
		return users;
	}

	/** A user's profile, as a tap on the user's avatar or name opens it. */
	static UserCenterActivity profileOf(AppHost host, String userid) throws Exception {
		JumpTools.JumpToShowUserInfo(main, userid);
		return profile(host);
	}

	/** Job 32: follow and unfollow from the profile, a post's menu, and the likers and fans lists; each shows my state. */
	@Test
	public void job32_followAndUnfollow() throws Exception {
		AppHost host = start();
		String bob = host.register("Bob32");
		post(host, "bob's post");
		ArticleListActivity mine = postsOf(host, bob);
		row(list(mine), 0).findViewById(R.id.rlDing).performClick();
		host.waitFor(() -> "取消".equals(text(mine, R.id.tvDingHint)));
		String ann = host.register("Ann32");
		// the profile's button
		UserCenterActivity center = profileOf(host, bob);
		center.findViewById(R.id.btAttention).performClick();
		host.waitFor(() -> "已关注".equals(text(center, R.id.btAttention)));
		assertEquals("关注成功！", toast());
		center.findViewById(R.id.btAttention).performClick();
		host.waitFor(() -> "+关注".equals(text(center, R.id.btAttention)));
		assertEquals("取消关注成功！", toast());
		// the post's menu, then the profile shows the follow and undoes it
		ArticleListActivity posts = postsOf(host, bob);
		View menu = menu(row(list(posts), 0));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btnAttention).getVisibility());
		tap(host, menu.findViewById(R.id.btnAttention), "关注成功");
		UserCenterActivity again = profileOf(host, bob);
		assertEquals("已关注", text(again, R.id.btAttention));
		assertEquals("1", text(again, R.id.number_fans));
		tap(host, again.findViewById(R.id.btAttention), "取消关注成功！");
		// the likers list of the post
		NNewsBean news = (NNewsBean) list(posts).getItemAtPosition(list(posts).getHeaderViewsCount());
		for (String state : new String[] { "+ 关注", "已关注" }) {
			JumpTools.JumpToShowSurpportList(posts, news.getId().toString());
			FansActivity likers = users(host);
			assertEquals("点赞的人", text(likers, R.id.tvCenterTitle));
			View liker = row(list(likers), 0);
			assertEquals("Bob32", text(liker, R.id.userName));
			assertEquals(state, text(liker, R.id.attentionbtn));
			liker.findViewById(R.id.attentionbtn).performClick();
			String next = state.equals("已关注") ? "+ 关注" : "已关注";
			host.waitFor(() -> next.equals(text(liker, R.id.attentionbtn)));
			assertEquals(state.equals("已关注") ? "取消关注成功！" : "关注成功！", toast());
		}
		// the fans list: I cannot follow myself
		center.findViewById(R.id.btAttention).performClick();
		host.waitFor(() -> "已关注".equals(text(center, R.id.btAttention)));
		center.findViewById(R.id.btn_fans).performClick();
		FansActivity fans = users(host);
		assertEquals("Ann32", text(row(list(fans), 0), R.id.userName));
		row(list(fans), 0).findViewById(R.id.attentionbtn).performClick();
		assertEquals("请不要关注自己", toast());
		assertEquals(ann, BaseApplication.getLoginUserBean().getUserid().toString());
	}

	/** Job 33: a user's fans, newest first; a row opens the fan's profile. */
	@Test
	public void job33_fans() throws Exception {
		AppHost host = start();
		String bob = host.register("Bob33");
		for (String fan : new String[] { "Ann33", "Cat33" }) {
			host.register(fan);
			tap(host, profileOf(host, bob).findViewById(R.id.btAttention), "关注成功！");
		}
		UserCenterActivity center = profileOf(host, bob);
		assertEquals("2", text(center, R.id.number_fans));
		center.findViewById(R.id.btn_fans).performClick();
		FansActivity fans = users(host);
		assertEquals("粉丝", text(fans, R.id.tvCenterTitle));
		assertEquals(2, count(list(fans)));
		assertEquals("Cat33", text(row(list(fans), 0), R.id.userName));
		row(list(fans), 1).performClick();
		assertEquals("Ann33", text(profile(host), R.id.tvUsername));
	}

	/** Job 34: the users someone follows (MyAttentionActivity), from the profile's count. */
	@Test
	public void job34_followed() throws Exception {
		AppHost host = start();
		String bob = host.register("Bob34");
		String ann = host.register("Ann34");
		tap(host, profileOf(host, bob).findViewById(R.id.btAttention), "关注成功！");
		UserCenterActivity center = profileOf(host, ann);
		assertEquals("1", text(center, R.id.number_attentions));
		center.findViewById(R.id.btn_attention).performClick();
		FansActivity followed = users(host);
		assertTrue(followed instanceof MyAttentionActivity);
		assertEquals("关注", text(followed, R.id.tvCenterTitle));
		assertEquals(1, count(list(followed)));
		row(list(followed), 0).performClick();
		assertEquals("Bob34", text(profile(host), R.id.tvUsername));
	}

	/** Job 31: my favourites from tab 4: the grid, a cell opens the post's author, edit mode deletes the selected. */
	@Test
	public void job31_favourites() throws Exception {
		AppHost host = start();
		String bob = host.register("Bob31");
		post(host, "first");
		post(host, "second");
		host.register("Ann31");
		ArticleListActivity posts = postsOf(host, bob);
		for (int i = 0; i < 2; i++) {
			tap(host, menu(row(list(posts), i)).findViewById(R.id.btnStore), "收藏成功");
		}
		main.findViewById(R.id.rbFour).performClick();
		host.waitFor(() -> "Ann31".equals(text(main, R.id.tvUsername)));
		main.findViewById(R.id.btn_userstore).performClick();
		UserStoreActivity store = host.follow();
		GridView grid = (GridView) ((PullToRefreshGridView) store.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		host.waitFor(() -> count(grid) == 2);
		assertEquals("我的收藏", text(store, R.id.tvCenterTitle));
		row(grid, 0).performClick();
		Intent author = host.nextStarted();
		assertEquals(bob, author.getStringExtra(CommonData.INTENT_USER_ID));
		assertEquals(UserCenterActivity.class.getName(), author.getComponent().getClassName());
		TextView right = (TextView) store.findViewById(R.id.btnRightText);
		right.performClick();
		assertEquals("取消", right.getText().toString());
		assertEquals(View.VISIBLE, row(grid, 1).findViewById(R.id.checkbDelete).getVisibility());
		row(grid, 1).performClick();
		assertEquals("删除", right.getText().toString());
		// out of the server's reach the deleting dialog closes, and deleting can be tried again
		System.setProperty("https.proxyPort", "1");
		right.performClick();
		confirm("确定删除所选收藏吗？");
		host.waitFor(() -> "网络错误".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		StubServer.start();
		right.performClick();
		confirm("确定删除所选收藏吗？");
		host.waitFor(() -> "删除收藏成功".equals(toast()));
		host.waitFor(() -> count(grid) == 1);
		assertEquals("编辑", right.getText().toString());
		row(grid, 0).performClick();
		assertEquals(author.getStringExtra(CommonData.INTENT_USER_NEWSID),
				host.nextStarted().getStringExtra(CommonData.INTENT_USER_NEWSID));
	}

	/** Job 17: search from tab 1 by a typed keyword, follow a user found; a passed-in keyword finds labels. */
	@Test
	public void job17_search() throws Exception {
		AppHost host = start();
		String key = "k" + System.nanoTime() % 100000000L;
		String zed = host.register("Zed" + key);
		host.register("Ann17");
		main.findViewById(R.id.ivSearch).performClick();
		SearchActivity search = host.follow();
		type(search, R.id.etSearchContent, key);
		search.findViewById(R.id.btnSearch).performClick();
		GridView users = (GridView) search.findViewById(R.id.gvUser);
		host.waitFor(() -> count(users) == 1);
		assertEquals(View.VISIBLE, search.findViewById(R.id.tvUserHint).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.tvMarkHint).getVisibility());
		View user = row(users, 0);
		assertEquals("Zed" + key, text(user, R.id.tvUserName));
		View cell = users.getChildAt(0);
		assertTrue(cell.findViewById(R.id.tvUserName).getWidth() > cell.getWidth() / 2);
		assertEquals("+关注", text(user, R.id.tvAttention));
		tap(host, user.findViewById(R.id.tvAttention), "关注成功");
		assertEquals("已关注", text(row(users, 0), R.id.tvAttention));
		user.performClick();
		assertEquals(zed, host.nextStarted().getStringExtra(CommonData.INTENT_USER_ID));
		type(search, R.id.etSearchContent, "  ");
		search.findViewById(R.id.btnSearch).performClick();
		host.waitFor(() -> count(users) == 0);
		JumpTools.JumpToSearch(search, "街");
		SearchActivity labels = host.follow();
		assertEquals("街", text(labels, R.id.etSearchContent));
		host.waitFor(() -> labels.findViewById(R.id.tvMarkHint).getVisibility() == View.VISIBLE);
		assertEquals(1, count((GridView) labels.findViewById(R.id.gvMark)));
	}

	/** Tab 3's list: the activity items (0) or the inbox (1), after tapping its tab. */
	static ListView tab3(int which) {
		main.findViewById(R.id.rbThree).performClick();
		main.findViewById(which == 0 ? R.id.rbDynamic : R.id.rbMessage).performClick();
		ViewGroup items = (ViewGroup) main.findViewById(R.id.Fragment3Container);
		return ((PullToRefreshListView) items.getChildAt(which).findViewById(R.id.pull_refresh_list))
				.getRefreshableView();
	}

	/** Job 3: tab 3's dot: tapping tab 3 clears it for good, and new activity for me shows it when the tabs resume. */
	@Test
	public void job03_tab3Badge() throws Exception {
		AppHost host = start();
		host.register("Ann03");
		String annName = host.username;
		String bob = host.register("Bob03");
		String bobName = host.username;
		MainTabActivity first = host.launch(MainTabActivity.class);
		host.waitFor(() -> first.findViewById(R.id.viewHint3).getVisibility() == View.VISIBLE);
		first.findViewById(R.id.rbThree).performClick();
		MainTabActivity again = host.launch(MainTabActivity.class);
		host.waitFor(() -> again.findViewById(R.id.viewHint3).getVisibility() == View.GONE);
		login(host, annName);
		tap(host, profileOf(host, bob).findViewById(R.id.btAttention), "关注成功！");
		login(host, bobName);
		MainTabActivity later = host.launch(MainTabActivity.class);
		View dot = later.findViewById(R.id.viewHint3);
		host.waitFor(() -> dot.getVisibility() == View.VISIBLE);
		later.findViewById(R.id.rbThree).performClick();
		assertEquals(View.INVISIBLE, dot.getVisibility());
	}

	/** Jobs 37 and 38: what Ann does (follow, like) is recorded, and shows in tab 3 of Cat, who follows her; rows open the people and post. */
	@Test
	public void job37_38_activityItemsOfWhomIFollow() throws Exception {
		AppHost host = start();
		String ann = host.register("Ann38");
		String annName = host.username;
		String bob = host.register("Bob38");
		post(host, "pic38");
		String cat = host.register("Cat38");
		String catName = host.username;
		tap(host, profileOf(host, ann).findViewById(R.id.btAttention), "关注成功！");
		login(host, annName);
		// an action this app has no words for, as a newer app may record it
		PostJobsTest.call(CommonRequestUrl.AddDGActionService, "userid", ann, "action", "collect", "toid", bob);
		ArticleListActivity posts = postsOf(host, bob);
		row(list(posts), 0).findViewById(R.id.rlDing).performClick();
		host.waitFor(() -> "取消".equals(text(posts, R.id.tvDingHint)));
		// the like's action is stored before the follow's, so the follow is the newest
		host.waitFor(() -> PostJobsTest.call(CommonRequestUrl.GetDGActionService, "userid", cat).getInt("allcount") == 2);
		tap(host, menu(row(list(posts), 0)).findViewById(R.id.btnAttention), "关注成功");
		host.settle(300);
		login(host, catName);
		ListView items = tab3(0);
		host.waitFor(() -> count(items) == 3);
		assertEquals("Ann38", text(row(items, 0), R.id.nickName));
		assertEquals("关注了 Bob38", text(row(items, 0), R.id.objectshort));
		assertEquals("称赞了 pic38", text(row(items, 1), R.id.objectshort));
		assertEquals("", text(row(items, 2), R.id.objectshort));
		row(items, 0).findViewById(R.id.objectshort).performClick();
		assertEquals(bob, host.nextStarted().getStringExtra(CommonData.INTENT_USER_ID));
		row(items, 1).findViewById(R.id.objectshort).performClick();
		Intent post = host.nextStarted();
		assertEquals(ArticleListActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(bob, post.getStringExtra(CommonData.INTENT_USER_ID));
		row(items, 1).findViewById(R.id.userFacePic).performClick();
		assertEquals(ann, host.nextStarted().getStringExtra(CommonData.INTENT_USER_ID));
		// scrolled to the end while a pull's refresh is pending, the list loads no page into it
		View pull = ((ViewGroup) main.findViewById(R.id.Fragment3Container)).getChildAt(0).findViewById(R.id.pull_refresh_list);
		View footer = PostJobsTest.footer(items);
		host.pull(pull);
		host.stepUntil(() -> footer.findViewById(R.id.pbMoreFooter).getVisibility() == View.VISIBLE);
		host.toEnd(pull);
		host.waitFor(() -> footer.findViewById(R.id.pbMoreFooter).getVisibility() != View.VISIBLE);
		host.settle(300);
		assertEquals(3, count(items));
	}

	/** Opens the conversation with a user from the user's profile, as the logged-in user. */
	static SendMessageActivity chatWith(AppHost host, String userid) throws Exception {
		profileOf(host, userid).findViewById(R.id.btMessage).performClick();
		SendMessageActivity chat = host.follow();
		host.waitFor(() -> chat.findViewById(R.id.rlloading).getVisibility() == View.GONE);
		return chat;
	}

	/** Sends a message from the open conversation; the box is emptied once it is sent. */
	static void send(AppHost host, SendMessageActivity chat, String message) throws Exception {
		type(chat, R.id.etMessage, message);
		chat.findViewById(R.id.btnSend).performClick();
		host.waitFor(() -> text(chat, R.id.etMessage).isEmpty());
	}

	/** Job 36: tab 3's inbox shows the last message of each conversation, unread marked; a row opens it. */
	@Test
	public void job36_inbox() throws Exception {
		AppHost host = start();
		String bob = host.register("Bob36");
		String bobName = host.username;
		String ann = host.register("Ann36");
		send(host, chatWith(host, bob), "hi bob");
		login(host, bobName);
		ListView inbox = tab3(1);
		host.waitFor(() -> count(inbox) == 1);
		View talk = row(inbox, 0);
		assertEquals("Ann36", text(talk, R.id.nickName));
		assertEquals("hi bob", text(talk, R.id.messageShort));
		assertEquals(View.VISIBLE, talk.findViewById(R.id.is_read).getVisibility());
		talk.performClick();
		assertEquals(View.GONE, talk.findViewById(R.id.is_read).getVisibility());
		Intent chat = host.nextStarted();
		assertEquals(SendMessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(bob, chat.getStringExtra(CommonData.INTENT_USER_ID));
		assertEquals(ann, chat.getStringExtra(CommonData.INTENT_TO_ID));
	}

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Logged out, following and messaging ask to log in first, and tab 3 shows its login hint that leads to tab 4. */
	@Test
	public void loggedOut_peopleJobsAskToLogIn() throws Exception {
		AppHost host = start();
		String bob = host.register("Bob00" + System.nanoTime() % 100000);
		main.findViewById(R.id.rbFour).performClick();
		host.waitFor(() -> "+编辑资料".equals(text(main, R.id.btModify)));
		main.findViewById(R.id.btModify).performClick();
		UserInfoActivity info = host.follow();
		info.findViewById(R.id.btnSignOut).performClick();
		confirm("您确定退出登录吗？");
		assertFalse(UtilTools.isLogin());
		UserCenterActivity center = profileOf(host, bob);
		center.findViewById(R.id.btAttention).performClick();
		confirm("登录后才能关注");
		assertEquals(LoginActivity.class.getName(), host.nextStarted().getComponent().getClassName());
		center.findViewById(R.id.btMessage).performClick();
		assertEquals("登录后才能发送私信", dialogMessage());
		JumpTools.JumpToSearch(center, text(center, R.id.tvUsername));
		SearchActivity search = host.follow();
		host.waitFor(() -> count((GridView) search.findViewById(R.id.gvUser)) == 1);
		row((GridView) search.findViewById(R.id.gvUser), 0).findViewById(R.id.tvAttention).performClick();
		assertEquals("登录后才能关注", dialogMessage());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlLoginHint).getVisibility());
		main.findViewById(R.id.rlLoginHint).performClick();
		assertTrue(((CompoundButton) main.findViewById(R.id.rbFour)).isChecked());
	}

	/** Search's rules: an empty keyword is refused, no match says so, and a user I follow shows followed with no action. */
	@Test
	public void search_emptyNoMatchAndFollowed() throws Exception {
		AppHost host = start();
		String key = "q" + System.nanoTime() % 100000000L;
		String zed = host.register("Zed" + key);
		host.register("Ann00");
		tap(host, profileOf(host, zed).findViewById(R.id.btAttention), "关注成功！");
		SearchActivity search = host.launch(SearchActivity.class);
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals("搜索关键字不能为空", toast());
		type(search, R.id.etSearchContent, key + "none");
		search.findViewById(R.id.btnSearch).performClick();
		host.waitFor(() -> search.findViewById(R.id.tvNoResult).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.findViewById(R.id.tvUserHint).getVisibility());
		type(search, R.id.etSearchContent, key);
		search.findViewById(R.id.btnSearch).performClick();
		GridView users = (GridView) search.findViewById(R.id.gvUser);
		host.waitFor(() -> count(users) == 1);
		assertEquals(View.GONE, search.findViewById(R.id.tvNoResult).getVisibility());
		View user = row(users, 0);
		assertEquals("已关注", text(user, R.id.tvAttention));
		ShadowToast.reset();
		user.findViewById(R.id.tvAttention).performClick();
		host.settle(300);
		assertEquals(null, toast());
	}

	/** With the server out of reach, following and sending a message say so and change nothing. */
	@Test
	public void serverDown_followAndSendReportNetworkErrors() throws Exception {
		AppHost host = start();
		String bob = host.register("Bob00");
		host.register("Ann00");
		UserCenterActivity center = profileOf(host, bob);
		SendMessageActivity chat = chatWith(host, bob);
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		try {
			tap(host, center.findViewById(R.id.btAttention), "关注失败，网络错误！");
			assertEquals("+关注", text(center, R.id.btAttention));
			type(chat, R.id.etMessage, "lost");
			tap(host, chat.findViewById(R.id.btnSend), "网络错误");
			assertEquals(0, count(list(chat)));
			assertEquals("lost", text(chat, R.id.etMessage));
		} finally {
			StubServer.start();
		}
	}
}
