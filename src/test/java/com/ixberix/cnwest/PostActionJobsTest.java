package com.ixberix.cnwest;

import static com.ixberix.cnwest.AppHost.confirm;
import static com.ixberix.cnwest.AppHost.count;
import static com.ixberix.cnwest.AppHost.row;
import static com.ixberix.cnwest.AppHost.text;
import static com.ixberix.cnwest.AppHost.toast;
import static com.ixberix.cnwest.PostJobsTest.PIC;
import static com.ixberix.cnwest.PostJobsTest.authorPosts;
import static com.ixberix.cnwest.PostJobsTest.bean;
import static com.ixberix.cnwest.PostJobsTest.call;
import static com.ixberix.cnwest.PostJobsTest.id;
import static com.ixberix.cnwest.PostJobsTest.login;
import static com.ixberix.cnwest.PostJobsTest.newUser;
import static com.ixberix.cnwest.PostJobsTest.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.dingge.ui.LoginActivity;
import com.ixberix.dingge.R;

/** Acting on a post through ArticleAdapter's rows: like, comment, share, report, favourite and delete. */
@RunWith(RobolectricTestRunner.class)
public class PostActionJobsTest {
	private AppHost host;
	private JSONObject author;
	/** The user who acts, and one whose id holds the fan's as 10 holds 1: made once, as the server's ids jump ahead. */
	private static JSONObject fan, holder;
	private int news;
	private ListView list;

	@Before
	public void openPost() throws Exception {
		host = new AppHost();
		if (fan == null) {
			fan = newUser();
			ReflectionHelpers.setStaticField(StubServer.class, "seq", id(fan) * 10);
			holder = newUser();
		}
		author = newUser();
		news = post(author, "act on me", PIC, "");
	}

	private View openRow() throws Exception {
		list = authorPosts(host, author, news);
		return row(list, 0);
	}

	/** The popup the app showed last. */
	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void loginPrompt(String message) throws Exception {
		confirm(message);
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 20: like and unlike beside another's like; logged out, the login prompt. */
	@Test
	public void job20_likeAndUnlike() throws Exception {
		call(CommonRequestUrl.AddDGSupportService, "userid", id(holder), "newsid", news);
		openRow().findViewById(R.id.rlDing).performClick();
		loginPrompt("登录后才能点赞");
		login(fan);
		row(list, 0).findViewById(R.id.rlDing).performClick();
		host.waitFor(() -> "2赞".equals(text(row(list, 0), R.id.tvZhanName)));
		assertEquals("取消", text(row(list, 0), R.id.tvDingHint));
		host.waitFor(() -> hasAction(author, "support"));
		row(list, 0).findViewById(R.id.rlDing).performClick();
		host.waitFor(() -> "1赞".equals(text(row(list, 0), R.id.tvZhanName)));
		assertEquals("点赞", text(row(list, 0), R.id.tvDingHint));
	}

	/** Job 20's rules: the like's answer redraws the post that was liked, though another row was tapped before it came. */
	@Test
	public void job20_likeAnswerKeepsItsRow() throws Exception {
		login(fan);
		int older = news;
		news = post(author, "liked", PIC, "");
		openRow().findViewById(R.id.rlDing).performClick();
		row(list, 1).findViewById(R.id.rlComment).performClick();
		host.waitFor(() -> hasAction(author, "support"));
		assertEquals("1赞", text(row(list, 0), R.id.tvZhanName));
		assertEquals(older, (int) bean(list, 1).getId());
	}

	/** Job 21: comment, reply to another's comment, not to one's own; the checks and the login prompt. */
	@Test
	public void job21_commentAndReply() throws Exception {
		call(CommonRequestUrl.AddDGCommentService, "userid", id(author), "name", "authorname", "newsid", news,
				"content", "thanks");
		openRow().findViewById(R.id.rlComment).performClick();
		send("hello");
		loginPrompt("登录后才能评论");
		login(fan);
		row(list, 0).findViewById(R.id.rlComment).performClick();
		send("");
		assertEquals("评论内容不能为空", toast());
		send("hello");
		host.waitFor(() -> bean(list, 0).getCommentnum() == 2);
		assertEquals("评论成功", toast());
		assertEquals(fan.getString("username") + " : hello", text(comment(1), R.id.tvContent));
		// reply to the author's comment
		comment(0).performClick();
		assertEquals("回复authorname:", ((EditText) popup().findViewById(R.id.etCommentContent)).getHint().toString());
		send("you are welcome");
		host.waitFor(() -> bean(list, 0).getCommentnum() == 3);
		assertEquals(fan.getString("username") + " 回复 authorname : you are welcome", text(comment(2), R.id.tvContent));
		// not to one's own
		comment(1).performClick();
		send("me again");
		assertEquals("您无法回复自己的评论", toast());
	}

	/** The inline comment row at index. */
	private View comment(int index) {
		return ((ListView) row(list, 0).findViewById(R.id.lvComment)).getChildAt(index);
	}

	private static void send(String text) {
		((EditText) popup().findViewById(R.id.etCommentContent)).setText(text);
		popup().findViewById(R.id.btnSend).performClick();
	}

	/** Job 22: share through the sharing service; the share is recorded for the author. */
	@Test
	public void job22_share() throws Exception {
		login(fan);
		openRow().findViewById(R.id.rlShare).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		host.waitFor(() -> "分享成功".equals(toast()));
		host.waitFor(() -> hasAction(author, "share"));
	}

	/** Job 23: report another's post from the "more" menu, with its reason checked; the login prompt. */
	@Test
	public void job23_report() throws Exception {
		author = holder;
		news = post(author, "act on me", PIC, "");
		openRow().findViewById(R.id.ivReport).performClick();
		popup().findViewById(R.id.btnReport).performClick();
		reportWith("spam");
		loginPrompt("登录后才能举报");
		login(fan);
		row(list, 0).findViewById(R.id.ivReport).performClick();
		assertEquals(View.GONE, popup().findViewById(R.id.btnDelete).getVisibility());
		popup().findViewById(R.id.btnReport).performClick();
		reportWith("");
		assertEquals("举报理由不能为空", toast());
		reportWith("spam");
		host.waitFor(() -> "举报成功".equals(toast()));
	}

	private static void reportWith(String reason) {
		((EditText) popup().findViewById(R.id.etReportContent)).setText(reason);
		popup().findViewById(R.id.btnSend).performClick();
	}

	/** Job 24: add to favourites once; the login prompt. */
	@Test
	public void job24_favourite() throws Exception {
		openRow().findViewById(R.id.ivReport).performClick();
		popup().findViewById(R.id.btnStore).performClick();
		loginPrompt("登录后才能收藏作品");
		login(fan);
		for (String answer : new String[] { "收藏成功", "已经收藏过了" }) {
			row(list, 0).findViewById(R.id.ivReport).performClick();
			popup().findViewById(R.id.btnStore).performClick();
			host.waitFor(() -> answer.equals(toast()));
		}
		JSONArray stored = call(CommonRequestUrl.GetDGCollectionService, "userid", id(fan)).getJSONArray("list");
		assertEquals(String.valueOf(news), stored.getJSONObject(0).getString("newsid"));
	}

	/** Job 25: the author alone can delete a post; the list then refreshes without it. */
	@Test
	public void job25_deleteOwnPost() throws Exception {
		int older = news;
		news = post(author, "delete me", PIC, "");
		login(author);
		openRow().findViewById(R.id.ivReport).performClick();
		assertEquals(2, count(list));
		assertEquals(View.GONE, popup().findViewById(R.id.btnReport).getVisibility());
		popup().findViewById(R.id.btnDelete).performClick();
		confirm("确定要删除吗?");
		host.waitFor(() -> count(list) == 1);
		assertEquals("删除成功", toast());
		assertEquals(older, (int) bean(list, 0).getId());
		// deleting the last one leaves the page empty, not failed
		row(list, 0).findViewById(R.id.ivReport).performClick();
		popup().findViewById(R.id.btnDelete).performClick();
		confirm("确定要删除吗?");
		host.waitFor(() -> count(list) == 0);
		assertEquals("删除成功", toast());
		assertEquals(View.GONE, ((Activity) list.getContext()).findViewById(R.id.reLayoutReload).getVisibility());
	}

	private static boolean hasAction(JSONObject user, String action) throws Exception {
		JSONArray list = call(CommonRequestUrl.GetDGActionService, "userid", id(user)).getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (action.equals(list.getJSONObject(i).getString("action"))) {
				return true;
			}
		}
		return false;
	}
}
