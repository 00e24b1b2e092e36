package com.ixberix.cnwest;

import static com.ixberix.cnwest.AppHost.confirm;
import static com.ixberix.cnwest.AppHost.count;
import static com.ixberix.cnwest.AppHost.row;
import static com.ixberix.cnwest.AppHost.text;
import static com.ixberix.cnwest.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.bean.NNewsBean;
import com.ixberix.cnwest.bean.NewsPictureBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.JumpTools;
import com.ixberix.cnwest.dingge.ui.ArticleDetailActivity;
import com.ixberix.cnwest.dingge.ui.ArticleListActivity;
import com.ixberix.cnwest.dingge.ui.ExerciseListActivity;
import com.ixberix.cnwest.dingge.ui.FansActivity;
import com.ixberix.cnwest.dingge.ui.LoginActivity;
import com.ixberix.cnwest.dingge.ui.MainTabActivity;
import com.ixberix.cnwest.dingge.ui.MarkListActivity;
import com.ixberix.cnwest.dingge.ui.NewsCommentActivity;
import com.ixberix.cnwest.dingge.ui.ShowPicsActivity;
import com.ixberix.cnwest.dingge.ui.UserCenterActivity;
import com.ixberix.cnwest.dingge.ui.WebsiteActivity;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.dingge.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stub.server.StubServer;

/** Browsing posts: the feed, the square, an author's posts, pictures, the post detail, labels, exercises, likers and news comments. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {
	static final String PIC = "http://service.example/dg/pic/banner1.png";
	static final String PIC2 = "http://service.example/dg/pic/banner2.png";

	/** Job 13: the feed's rows, pull to refresh, paging to allcount, and the login hint. */
	@Test
	public void job13_feedRowsRefreshPagingAndLoginHint() throws Exception {
		final AppHost host = new AppHost();
		JSONObject author = newUser(), fan = newUser();
		for (int i = 0; i < 8; i++) {
			post(author, "feed " + i, PIC, "");
		}
		int newest = post(author, "newest", PIC, "");
		call(CommonRequestUrl.AddDGSupportService, "userid", id(fan), "newsid", newest);
		call(CommonRequestUrl.AddDGCommentService, "userid", id(fan), "name", "fanname", "newsid", newest, "content", "nice");
		MainTabActivity main = host.launch(MainTabActivity.class);
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		host.waitFor(() -> count(list) == 8);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlLoginHint).getVisibility());
		View row = row(list, 0);
		assertEquals(author.getString("nickname"), text(row, R.id.tvName));
		assertTrue(text(row, R.id.tvTitle).contains("newest"));
		assertEquals("1赞", text(row, R.id.tvZhanName));
		assertEquals(1, ((AdapterView<?>) row.findViewById(R.id.hlvHeader)).getAdapter().getCount());
		assertEquals("fanname : nice", text(((ListView) row.findViewById(R.id.lvComment)).getChildAt(0), R.id.tvContent));
		// pull to refresh shows a post made since, in place of the first page, even when the list
		// is scrolled to its end while the refresh is pending
		final View footer = footer(list);
		post(author, "fresh", PIC, "");
		host.pull(main.findViewById(R.id.pull_refresh_list));
		host.stepUntil(() -> footer.findViewById(R.id.pbMoreFooter).getVisibility() == View.VISIBLE);
		host.toEnd(main.findViewById(R.id.pull_refresh_list));
		host.waitFor(() -> footer.findViewById(R.id.pbMoreFooter).getVisibility() != View.VISIBLE);
		host.settle(300);
		assertEquals("fresh", ((NNewsBean) list.getItemAtPosition(list.getHeaderViewsCount())).getNewstitle());
		assertEquals(8, count(list));
		// the footer loads pages until allcount is reached, then hides
		while (footer.findViewById(R.id.llMoreFooter).getVisibility() == View.VISIBLE) {
			final int before = count(list);
			footer.performClick();
			host.waitFor(() -> count(list) > before || footer.findViewById(R.id.llMoreFooter).getVisibility() != View.VISIBLE);
		}
		assertEquals(call(CommonRequestUrl.GetDGNewslistService, "newstypeid", "101", "pagesize", 1).getInt("allcount"),
				count(list));
		// logged out, the hint leads to the login tab
		main.findViewById(R.id.tvLogin).performClick();
		assertTrue(((CompoundButton) main.findViewById(R.id.rbFour)).isChecked());
	}

	/** Job 13's rules: a post with a stilltime leaves the feed when its time is up, and it alone, though its row was drawn again. */
	@Test
	public void job13_timedPostLeavesAlone() throws Exception {
		final AppHost host = new AppHost();
		JSONObject author = newUser();
		for (int i = 0; i < 8; i++) {
			post(author, "stays " + i, PIC, "");
		}
		call(CommonRequestUrl.AddDGUploadnewsService, "userid", id(author), "uploadtitle", "timed", "uploadpicurl", PIC,
				"stilltime", 5);
		MainTabActivity main = host.launch(MainTabActivity.class);
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		host.waitFor(() -> count(list) == 8 && footer(list).isEnabled());
		assertEquals("timed", bean(list, 0).getNewstitle());
		// the next page draws the rows again
		footer(list).performClick();
		host.waitFor(() -> count(list) > 8);
		row(list, 0);
		host.idle(12000);
		assertEquals("stays 7", bean(list, 0).getNewstitle());
		assertEquals("stays 6", bean(list, 1).getNewstitle());
	}

	/** Job 14: the square's banner routes each entry by newsshowtype; the grid of liked posts pages. */
	@Test
	public void job14_squareBannerAndGrid() throws Exception {
		final AppHost host = new AppHost();
		JSONObject author = newUser(), fan = newUser();
		int last = 0;
		for (int i = 0; i < 13; i++) {
			last = post(author, "liked " + i, PIC, "");
			call(CommonRequestUrl.AddDGSupportService, "userid", id(fan), "newsid", last);
		}
		MainTabActivity main = host.launch(MainTabActivity.class);
		main.findViewById(R.id.rbTwo).performClick();
		final ViewPager banner = (ViewPager) main.findViewById(R.id.vpToppic);
		final GridView grid = (GridView) main.findViewById(R.id.pull_refresh_grid);
		host.waitFor(() -> banner.getAdapter() != null && grid.getAdapter().getCount() == 12);
		Class<?>[] screens = { MarkListActivity.class, WebsiteActivity.class, UserCenterActivity.class,
				ArticleListActivity.class };
		String[] extras = { CommonData.INTENT_MARK_ID, CommonData.INTENT_WEBSITE_URL, CommonData.INTENT_USER_ID,
				CommonData.INTENT_USER_NEWSID };
		JSONArray entries = call(CommonRequestUrl.GetDGNewslistService, "newstypeid", 401).getJSONArray("list");
		for (int i = 0; i < 4; i++) {
			banner.setCurrentItem(i, false);
			host.idle(100);
			banner.findViewWithTag("ivPic" + i).performClick();
			Intent intent = host.nextStarted();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			JSONObject entry = entries.getJSONObject(i);
			assertEquals(entry.optString(i < 3 ? "bbsurl" : "id"), intent.getStringExtra(extras[i]));
		}
		// the pages left behind are let go: the current one and one each side stay
		assertEquals(3, banner.getChildCount());
		// the grid: newest liked post first, a tap opens its author's posts; "more" pages to allcount
		grid.getChildAt(0).performClick();
		assertEquals(String.valueOf(last), host.nextStarted().getStringExtra(CommonData.INTENT_USER_NEWSID));
		final View more = main.findViewById(R.id.RlLoadClickMore);
		while (more.getVisibility() == View.VISIBLE) {
			final int before = grid.getAdapter().getCount();
			more.performClick();
			host.waitFor(() -> grid.getAdapter().getCount() > before);
		}
		assertEquals(call(CommonRequestUrl.GetDGNewslistService, "newstypeid", 101, "isrecommend", "1")
				.getInt("allcount"), grid.getAdapter().getCount());
		// a finger lifted at the bottom while a pull's refresh is pending adds no page to it
		final View loading = main.findViewById(R.id.RlLoadingMore);
		host.pull(main.findViewById(R.id.pullRefreshScrollview));
		host.stepUntil(() -> loading.getVisibility() == View.VISIBLE);
		host.liftAtBottom(main.findViewById(R.id.pullRefreshScrollview));
		host.waitFor(() -> loading.getVisibility() != View.VISIBLE);
		host.settle(300);
		assertEquals(12, grid.getAdapter().getCount());
	}

	/** Job 15: a feed row opens its author's posts from that post on, titled with the author's name. */
	@Test
	public void job15_authorPostsFromChosenPost() throws Exception {
		final AppHost host = new AppHost();
		JSONObject author = newUser();
		int first = post(author, "one", PIC, "");
		int second = post(author, "two", PIC, "");
		post(author, "three", PIC, "");
		MainTabActivity main = host.launch(MainTabActivity.class);
		final ListView feed = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		host.waitFor(() -> count(feed) > 0);
		row(feed, 1).performClick();
		ArticleListActivity posts = host.follow();
		final ListView list = ((PullToRefreshListView) posts.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		host.waitFor(() -> count(list) > 0);
		assertEquals(author.getString("nickname"), text(posts, R.id.tvMainTabTopCenter));
		assertEquals(2, count(list));
		assertEquals(second, (int) bean(list, 0).getId());
		assertEquals(first, (int) bean(list, 1).getId());
	}

	/** Job 18: a post's pictures full screen: paging with the counter, save to the gallery, share. */
	@Test
	public void job18_picturesFullScreen() throws Exception {
		final AppHost host = new AppHost();
		JSONObject author = newUser();
		int news = post(author, "two pictures", "{$}" + PIC + "{$}" + PIC2 + "{$}", "");
		final ListView list = authorPosts(host, author, news);
		row(list, 0).findViewById(R.id.ivContentPic).performClick();
		ShowPicsActivity pics = host.follow();
		assertEquals("1/2", text(pics, R.id.tvTotalCurrent));
		assertEquals("two pictures", text(pics, R.id.tvPicTitle));
		((ViewPager) pics.findViewById(R.id.picsViewpager)).setCurrentItem(1);
		assertEquals("2/2", text(pics, R.id.tvTotalCurrent));
		pics.findViewById(R.id.btnNewsComment).performClick();
		host.waitFor(() -> "保存图片成功".equals(toast()));
		List<InsertStatement> saved = shadowOf(pics.getContentResolver()).getInsertStatements();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.get(saved.size() - 1).getUri());
		assertTrue(shadowOf(pics.getContentResolver()).getDeleteStatements().isEmpty());
		pics.findViewById(R.id.btnShare).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		host.waitFor(() -> "分享成功".equals(toast()));
		// opened at the second picture, save acts on that one
		ShowPicsActivity second = host.launch(new Intent(pics.getIntent()).putExtra(CommonData.INTENT_PICSSELECT, 1)
				.putExtra(CommonData.INTENT_PICS, new ArrayList<NewsPictureBean>(Arrays.asList(
						new NewsPictureBean("", PIC, "first"), new NewsPictureBean("", PIC2, "second")))));
		second.findViewById(R.id.btnNewsComment).performClick();
		host.waitFor(() -> "保存图片成功".equals(toast()));
		saved = shadowOf(second.getContentResolver()).getInsertStatements();
		assertEquals("second", saved.get(saved.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
	}

	/** Job 19: the post detail opened with a post: threads with floors; up-vote, copy and reply on a comment. */
	@Test
	public void job19_postDetailCommentActions() throws Exception {
		final AppHost host = new AppHost();
		JSONObject author = newUser(), other = newUser();
		int news = post(author, "detail", PIC, "");
		int c1 = call(CommonRequestUrl.AddDGCommentService, "userid", id(other), "name", "other", "newsid", news,
				"content", "first").getJSONObject("news").getJSONArray("comment").getJSONObject(0).getInt("id");
		call(CommonRequestUrl.AddDGCommentService, "userid", id(author), "name", "author", "newsid", news,
				"content", "second", "parentid", c1);
		login(author);
		ListView posts = authorPosts(host, author, news);
		JumpTools.JumpToArticle((Activity) posts.getContext(), bean(posts, 0));
		ArticleDetailActivity detail = host.follow();
		assertEquals("定格", text(detail, R.id.tvCenterTitle));
		final ListView list = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		host.waitFor(() -> count(list) == 2);
		View thread = row(list, 0);
		assertEquals("second", content(thread).getText().toString());
		assertEquals("first", text(((ViewGroup) thread.findViewById(R.id.main_linearLayout)), R.id.tvContent));
		// up-vote once only, copy, reply
		quickAction(thread, 0);
		host.waitFor(() -> "顶成功".equals(toast()));
		quickAction(thread, 0);
		assertEquals("您已经顶过此条跟帖了...", toast());
		quickAction(thread, 1);
		assertEquals("复制成功", toast());
		assertEquals("second", ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		quickAction(thread, 2);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.etCommentContent)).setText("third");
		popup.findViewById(R.id.btnSend).performClick();
		host.waitFor(() -> "留言成功".equals(toast()));
		JSONArray threads = call(CommonRequestUrl.GetDGCommentService, "newsid", news, "hasfloor", 1).getJSONArray("list");
		assertEquals(3, threads.getJSONArray(0).length());
	}

	/** Job 19's rules: reaching the end while a pull's refresh is pending loads no more; the refresh replaces the threads. */
	@Test
	public void postDetailLoadMoreWaitsForRefresh() throws Exception {
		final AppHost host = new AppHost();
		JSONObject author = newUser();
		int news = post(author, "nine threads", PIC, "");
		for (int i = 0; i < 9; i++) {
			call(CommonRequestUrl.AddDGCommentService, "userid", id(author), "newsid", news, "content", "c" + i);
		}
		ListView posts = authorPosts(host, author, news);
		JumpTools.JumpToArticle((Activity) posts.getContext(), bean(posts, 0));
		ArticleDetailActivity detail = host.follow();
		final PullToRefreshListView pull = (PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list);
		final ListView list = pull.getRefreshableView();
		host.waitFor(() -> count(list) == 8 && footer(list).isEnabled());
		View footer = footer(list);
		host.pull(pull);
		host.stepUntil(() -> !footer.isEnabled());
		detail.onLoadMore();
		host.waitFor(() -> !pull.isRefreshing());
		host.settle(500);
		assertEquals(8, count(list));
		assertTrue(footer.isEnabled());
	}

	/** Taps a comment's text, then the item at index in the quick action menu. */
	static void quickAction(View comment, int index) {
		content(comment).performClick();
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.getChildAt(index).performClick();
	}

	/** Job 26: a label in a post's title opens the posts under that label, with its header. */
	@Test
	public void job26_postsUnderLabel() throws Exception {
		AppHost host = new AppHost();
		JSONObject author = newUser();
		String name = "标签" + id(author);
		int label = call(CommonRequestUrl.AddDGNewsclassService, "userid", id(author), "newsclassname", name).getInt("id");
		int news = post(author, "labelled", PIC, "{$}" + label + "{$}");
		clickSpan((TextView) row(authorPosts(host, author, news), 0).findViewById(R.id.tvTitle), "#" + name);
		MarkListActivity marks = host.follow();
		final ListView list = ((PullToRefreshListView) marks.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		host.waitFor(() -> count(list) > 0);
		assertEquals("#标签", text(marks, R.id.tvCenterTitle));
		assertEquals("#" + name, text(marks, R.id.tvMarkName));
		assertEquals(1, count(list));
		assertEquals(news, (int) bean(list, 0).getId());
	}

	/** Job 27: an exercise in a post's title, here the second of two, opens its posts; signing in needs a login and counts once. */
	@Test
	public void job27_exercisePostsAndSignIn() throws Exception {
		AppHost host = new AppHost();
		JSONObject author = newUser();
		int news = post(author, "exercised", PIC, "{$}11{$}12{$}");
		clickSpan((TextView) row(authorPosts(host, author, news), 0).findViewById(R.id.tvTitle), "我的早餐");
		ExerciseListActivity exercise = host.follow();
		final ListView list = ((PullToRefreshListView) exercise.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		host.waitFor(() -> count(list) > 0);
		assertEquals("我的早餐", text(exercise, R.id.tvCenterTitle));
		assertEquals(news, (int) bean(list, 0).getId());
		View signIn = exercise.findViewById(R.id.btnRightText);
		signIn.performClick();
		confirm("登录后才能评论");
		assertEquals(LoginActivity.class.getName(), host.nextStarted().getComponent().getClassName());
		login(author);
		signIn.performClick();
		host.waitFor(() -> "签到成功".equals(toast()));
		signIn.performClick();
		host.waitFor(() -> "已经签到过了".equals(toast()));
	}

	/** Job 28: the "more" cell after four liker avatars opens who liked the post. */
	@Test
	public void job28_whoLikedPost() throws Exception {
		AppHost host = new AppHost();
		JSONObject author = newUser();
		int news = post(author, "liked by five", PIC, "");
		for (int i = 0; i < 5; i++) {
			call(CommonRequestUrl.AddDGSupportService, "userid", id(newUser()), "newsid", news);
		}
		AdapterView<?> likers = (AdapterView<?>) row(authorPosts(host, author, news), 0).findViewById(R.id.hlvHeader);
		likers.getChildAt(4).performClick();
		FansActivity fans = host.follow();
		final ListView list = ((PullToRefreshListView) fans.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		host.waitFor(() -> count(list) > 0);
		assertEquals("点赞的人", text(fans, R.id.tvCenterTitle));
		assertEquals(5, count(list));
	}

	/** Job 49: the news comment screen: hot and latest threads, a comment with its point, up-votes. */
	@Test
	public void job49_newsComments() throws Exception {
		final AppHost host = new AppHost();
		JSONObject author = newUser(), other = newUser();
		int news = post(author, "news", PIC, "");
		int hot = call(CommonRequestUrl.AddCommentService, "userid", id(other), "newsid", news, "content", "hot")
				.getJSONObject("news").getJSONArray("comment").getJSONObject(0).getInt("id");
		call(CommonRequestUrl.AddCommentService, "userid", id(other), "newsid", news, "content", "latest");
		call(CommonRequestUrl.SupportCommentService, "id", hot);
		NewsCommentActivity screen = host.launch(new Intent(RuntimeEnvironment.getApplication(),
				NewsCommentActivity.class).putExtra(CommonData.INTENT_NEWS_ID, String.valueOf(news))
				.putExtra(CommonData.INTENT_NEWS_TITLE, "news"));
		final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		host.waitFor(() -> count(list) == 3);
		assertEquals("最热跟帖", text(row(list, 0), R.id.tvCommentMark));
		assertEquals("hot", content(row(list, 0)).getText().toString());
		assertEquals("最新跟帖", text(row(list, 1), R.id.tvCommentMark));
		assertEquals("latest", content(row(list, 1)).getText().toString());
		// up-vote once only
		quickAction(row(list, 1), 0);
		host.waitFor(() -> "+1".equals(toast()));
		quickAction(row(list, 1), 0);
		assertEquals("您已经顶过此条跟帖了...", toast());
		// adding a comment needs a login, then earns a point
		screen.findViewById(R.id.btnReply).performClick();
		confirm("登录后才能发表评论哦");
		login(author);
		screen.findViewById(R.id.btnReply).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.includeReply).getVisibility());
		screen.findViewById(R.id.btnAddCom).performClick();
		assertEquals("评论内容不能为空", toast());
		((EditText) screen.findViewById(R.id.etComConetnt)).setText("mine");
		screen.findViewById(R.id.btnAddCom).performClick();
		host.waitFor(() -> "1".equals(BaseApplication.getLoginUserBean().getPoint()));
		assertEquals("添加评论成功", toast());
		assertEquals(3, call(CommonRequestUrl.GetCommentService, "newsid", news).getInt("allcount"));
		// out of the server's reach a pull ends its spinner, and a comment can be sent again
		System.setProperty("https.proxyPort", "1");
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
		host.pull(pull);
		host.waitFor(() -> "获取数据失败".equals(toast()));
		assertFalse(pull.isRefreshing());
		screen.findViewById(R.id.btnReply).performClick();
		((EditText) screen.findViewById(R.id.etComConetnt)).setText("lost");
		screen.findViewById(R.id.btnAddCom).performClick();
		host.waitFor(() -> "网络错误".equals(toast()));
		assertTrue(screen.findViewById(R.id.btnAddCom).isClickable());
	}

	/** Job 15's rules: a failed load shows the reload panel, which loads again once the server answers. */
	@Test
	public void authorPostsReloadAfterFailure() throws Exception {
		final AppHost host = new AppHost();
		JSONObject author = newUser();
		int news = post(author, "reloaded", PIC, "");
		Activity posts;
		System.setProperty("https.proxyPort", "1");
		try {
			posts = host.launch(new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class)
					.putExtra(CommonData.INTENT_USER_ID, author.getString("userid"))
					.putExtra(CommonData.INTENT_USER_NEWSID, String.valueOf(news)));
			host.waitFor(() -> "获取数据失败".equals(toast()));
		} finally {
			StubServer.start();
		}
		final View reload = posts.findViewById(R.id.reLayoutReload);
		assertEquals(View.VISIBLE, reload.getVisibility());
		reload.performClick();
		final ListView list = ((PullToRefreshListView) posts.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		host.waitFor(() -> count(list) == 1);
		assertEquals(View.GONE, reload.getVisibility());
	}

	/** Job 15's rules: on one author's page, over ten comments are capped until "show all" expands them in place. */
	@Test
	public void authorPostsShowAllCommentsInPlace() throws Exception {
		AppHost host = new AppHost();
		JSONObject author = newUser();
		int news = post(author, "talked about", PIC, "");
		for (int i = 0; i < 11; i++) {
			call(CommonRequestUrl.AddDGCommentService, "userid", id(author), "newsid", news, "content", "c" + i);
		}
		ListView list = authorPosts(host, author, news);
		View row = row(list, 0);
		ListView comments = (ListView) row.findViewById(R.id.lvComment);
		assertEquals(10, comments.getAdapter().getCount());
		TextView all = (TextView) row.findViewById(R.id.tvAllComment);
		assertEquals("显示全部11评论", all.getText().toString());
		all.performClick();
		assertEquals(11, comments.getAdapter().getCount());
		assertEquals(View.GONE, all.getVisibility());
		assertEquals(null, host.nextStarted());
	}

	/** Taps the clickable part of a text that reads label. */
	static void clickSpan(TextView view, String label) {
		Spanned text = (Spanned) view.getText();
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim().equals(label)) {
				span.onClick(view);
				return;
			}
		}
		throw new AssertionError("no link " + label + " in " + text);
	}

	// ---------------------------------------------------------------- helpers

	/** Opens one author's posts from a post on, as JumpToShowArticleList does, and waits for them. */
	static ListView authorPosts(AppHost host, JSONObject author, int news) throws Exception {
		Activity posts = host.launch(new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class)
				.putExtra(CommonData.INTENT_USER_ID, author.getString("userid"))
				.putExtra(CommonData.INTENT_USER_NEWSID, String.valueOf(news)));
		final ListView list = ((PullToRefreshListView) posts.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		host.waitFor(() -> count(list) > 0);
		return list;
	}

	static NNewsBean bean(ListView list, int position) {
		return (NNewsBean) list.getItemAtPosition(position + list.getHeaderViewsCount());
	}

	/** A comment row's own text, below the floors it quotes. */
	static TextView content(View row) {
		ViewGroup box = (ViewGroup) row.findViewById(R.id.main_linearLayout).getParent();
		return (TextView) box.getChildAt(box.getChildCount() - 1);
	}

	/** The list's "load more" footer. */
	static View footer(ListView list) {
		for (int i = count(list) + list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View view = list.getAdapter().getView(i, null, list);
			if (view.findViewById(R.id.llMoreFooter) != null) {
				return view;
			}
		}
		throw new AssertionError("no footer");
	}

	static int id(JSONObject user) throws Exception {
		return user.getInt("userid");
	}

	/** Sends a request as the app does: a JSON body to a CommonRequestUrl endpoint. */
	static JSONObject call(String url, Object... kv) throws Exception {
		JSONObject params = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			params.put((String) kv[i], kv[i + 1]);
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = c.getOutputStream();
		out.write(params.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(body);
	}

	private static int users;

	/** Registers and logs in a new user (the requests RegisterActivity and LoginFragment send). */
	static JSONObject newUser() throws Exception {
		String name = "pj" + System.nanoTime() % 100000000 + users++;
		call(CommonRequestUrl.DGRegisterService, "username", name, "password", "secret1", "nickname", "nick" + name);
		return call(CommonRequestUrl.DGLoginService, "username", name, "password", "secret1");
	}

	/** Logs the user in as LoginFragment does on success. */
	static void login(JSONObject user) {
		UtilTools.setLoginUserBean(user);
	}

	/** Posts as TakePhotoActivity does, and returns the new post's id. */
	static int post(JSONObject user, String title, String pics, String classes) throws Exception {
		call(CommonRequestUrl.AddDGUploadnewsService, "userid", id(user), "uploadtitle", title, "uploadpicurl", pics,
				"newsclassid", classes);
		JSONArray list = call(CommonRequestUrl.GetDGNewslistService, "otherid", id(user), "pageindex", 1,
				"pagesize", 1).getJSONArray("list");
		return list.getJSONObject(0).getInt("id");
	}
}
