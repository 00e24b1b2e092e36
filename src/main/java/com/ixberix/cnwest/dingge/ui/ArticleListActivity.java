/*
 * Shows a paged, pull-to-refresh list of articles for the user and news ids passed in the
 * launching intent. onRefreshData restarts at page 1 and marks the list for clearing, while
 * onLoadMore moves to the next page. Both post the same JSON parameters through GetNewsList, whose
 * callback replaces or appends the parsed NNewsBean items and sets the footer from the server's
 * allcount. Failed requests roll the page index back and show a reload panel when the list is
 * nearly empty.
 */
package com.ixberix.cnwest.dingge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvetix.android.common.util.DateHelper;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.cnwest.xutils.view.annotation.ViewInject;
import com.cnwest.xutils.view.annotation.event.OnClick;
import com.ixberix.cnwest.adapter.ArticleAdapter;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.NNewsBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.dingge.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 文章列表
 * 
 */
public class ArticleListActivity extends BaseActivity {
	/** 下拉刷新列表 */
	private PullToRefreshListView mPullRefreshListView;
	private ListView newmainlist;
	private RelativeLayout rootview;
	private List<BaseBean> newsList = new ArrayList<BaseBean>();
	private RelativeLayout loadingFooter;
	/**
	 * One-based page number; onLoadMore raises it before sending, and the failure paths lower it
	 * again, never below 1.
	 */
	private int pageIndex = 1;
	/**
	 * True for a refresh, telling the success callback to clear the list and store allcount before
	 * adding items; false for load-more, so items are appended.
	 */
	private boolean isClear = false;
	private int allCount;
	private String userid;
	private String newsid;
	/**
	 * Handed to ArticleAdapter; a message whose what is 1 runs onRefreshData.
	 */
	private Handler handler;
	@ViewInject(R.id.reLayoutLoading)
	private RelativeLayout reLayoutLoading;
	@ViewInject(R.id.reLayoutReload)
	private RelativeLayout reLayoutReload;
	@ViewInject(R.id.ivLeft)
	private ImageView ivLeft;
	@ViewInject(R.id.tvMainTabTopCenter)
	private TextView tvMainTabTopCenter; // 标题栏
	/** 新闻列表的适配器 */
	private ArticleAdapter newsAdapter;

	@OnClick(R.id.ivLeft)
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads the ids from the intent before the first request, since onRefreshData puts them
		// into the request parameters.
		LoadData();
		/** 显示列表适配 */
		newmainlist.setAdapter(newsAdapter);
		/** 刷新频道数据 */
		onRefreshData();
		reLayoutReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading panel is shown again here because the success and failure callbacks
				// are what hide it.
				reLayoutLoading.setVisibility(View.VISIBLE);
				/** 刷新频道数据 */
				onRefreshData();
			}
		});
		loadingFooter.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				onLoadMore();
			}
		});
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				// On every touch the label is rebuilt from the saved refresh time, falling back to
				// "从未刷新" before any refresh; returning false lets the list still handle the touch.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME
						+ CommonData.SPARTICLELIST, CommonData.SPREFRESHTIME + CommonData.SPARTICLELIST, "从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateHelper.cntTimeDifference(oldRefreshTime, "前"));
				return false;
			}
		});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onRefreshData();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Reaching the end of the list loads the next page through the same path as the
				// footer click.
				onLoadMore();
			}
		});
	}

	@Override
	protected void initData() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					/** 刷新频道数据 */
					onRefreshData();
					break;
				}
			}
		};
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_articlelist);
		rootview = (RelativeLayout) findViewById(R.id.rootview);
		/** 显示列表 */
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		newmainlist = mPullRefreshListView.getRefreshableView();
		newmainlist.setFadingEdgeLength(0);
		/** 列表底部加载更多 */
		loadingFooter = ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
		newmainlist.addFooterView(loadingFooter);
	}

	@Override
	protected void initViewVisible() {
		ivLeft.setVisibility(View.VISIBLE);
		tvMainTabTopCenter.setVisibility(View.VISIBLE);
	}

	@Override
	protected void LoadData() {
		userid = getIntent().getStringExtra(CommonData.INTENT_USER_ID);
		newsid = getIntent().getStringExtra(CommonData.INTENT_USER_NEWSID);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			onRefreshData();
		}
	}

	/** 刷新频道数据 */
	public void onRefreshData() {
		// With page 1, the posted body is pageindex 1, otherid userid, newsid newsid and pagesize
		// 8.
		isClear = true;
		pageIndex = 1;
		JSONObject params = new JSONObject();
		try {
			
			params.put("pageindex", pageIndex);
			params.put("otherid", userid);
			params.put("newsid", newsid);
			params.put("pagesize", 8);
			/** 文章列表网络请求 */
			new GetNewsList().execute(CommonRequestUrl.GetDGNewslistService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 加载更多频道数据 */
	public void onLoadMore() {
		// Both the footer click and the last-item listener come here, so a disabled footer blocks
		// every load-more.
		if (!loadingFooter.isEnabled()) return;
		isClear = false;
		JSONObject params = new JSONObject();
		try {
			// For example, moving from page 2 to 3 sends pageindex 3; if the request then fails,
			// the callbacks set it back to 2.
			pageIndex++;
			params.put("pageindex", pageIndex);
			params.put("otherid", userid);
			params.put("newsid", newsid);
			params.put("pagesize", 8);
			/** 文章列表网络请求 */
			new GetNewsList().execute(CommonRequestUrl.GetDGNewslistService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 文章列表网络请求 */
	private class GetNewsList extends BaseRequestPost {
		public GetNewsList() {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					// Hides the reload panel and puts the footer in mode 1 for the duration of the
					// request.
					reLayoutReload.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 1, loadingFooter);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The pull indicator is stopped first, so it ends whatever the response holds.
					mPullRefreshListView.onRefreshComplete();
					reLayoutLoading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
					try {
						/** 数据解析 */
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							/** 成功获取数据 */
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								/** 刷新数据加载总条数 */
								if (isClear && newsList != null) {
									newsList.clear();
									allCount = jsonObject.getInt("allcount");
								}
								/** 频道列表数据 */
								if (newsList == null || newsList.size() == 0) {
									newsList = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new NNewsBean(), NNewsBean.class);
									if (newsList.size() > 0) tvMainTabTopCenter.setText(((NNewsBean)newsList.get(0)).getNickname());
									newsAdapter = new ArticleAdapter(aContext, rootview, newsList, mInflater, false, true, handler, false);// 显示列表初始化
									newmainlist.setAdapter(newsAdapter);
									/** 保存刷新时间 */
									UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + CommonData.SPARTICLELIST,
											CommonData.SPREFRESHTIME + CommonData.SPARTICLELIST, DateHelper.getNow());
								} else {
									newsList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new NNewsBean(), NNewsBean.class));
								}
								newsAdapter.notifyDataSetChanged();
								// Compares the server's allcount with the items held: with
								// allcount 20, 16 items keep mode 2, while 20 items switch to mode
								// 4.
								if (jsonObject.getInt("allcount") > newsList.size()) {
									ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
								} else {
									ViewTools.getMoreFooterView(aContext, 4, loadingFooter);
								}
							} else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext, UtilTools.getJSONString("message", jsonObject));
								ViewTools.getMoreFooterView(aContext, 4, loadingFooter);
							}
						} else {
							// A null body undoes the page step, so the same page is requested next
							// time.
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
					} catch (Exception e) {
						if (pageIndex > 1) {
							pageIndex--;
						}
						// The reload panel appears only when the list holds at most one item; with
						// two or more, the existing items stay in view.
						if (newsList != null && newsList.size() > 1) {
							reLayoutReload.setVisibility(View.GONE);
						} else {
							reLayoutReload.setVisibility(View.VISIBLE);
						}
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					mPullRefreshListView.onRefreshComplete();
					if (pageIndex > 1) {
						pageIndex--;
					}
					if (newsList != null && newsList.size() > 1) {
						reLayoutReload.setVisibility(View.GONE);
					} else {
						reLayoutReload.setVisibility(View.VISIBLE);
					}
					// Unlike the parse-error path, a transport failure also hides the loading
					// panel and resets the footer to mode 2.
					reLayoutLoading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
					ViewTools.showShortToast(aContext, "获取数据失败");
				}
			});
		}
	}
}
