/*
 * Shows a pull-to-refresh list of news articles for the id string passed in the starting intent.
 * initData reads that string, initView builds the list with a footer, and onCreate wires the
 * refresh, reload, footer and touch handlers. The refresh and reload handlers call onRefreshData,
 * which posts the ids to the news list service through GetNewsList. Its callback fills newsList,
 * attaches or refreshes the ArticleAdapter, sets the footer state and saves the refresh time in
 * shared preferences. The touch handler reads that preference back to label the pull header with
 * the time since the last refresh.
 */
package com.ixberix.cnwest.dingge.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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

import java.util.List;

import org.json.JSONObject;

/**
 * 订阅新闻列表
 */
public class PushListActivity extends BaseActivity
{
	private ArticleAdapter newsAdapter;
	/**
	 * Backing data for newsAdapter. It stays null until the first successful response and is
	 * cleared and rebuilt on each refresh.
	 */
	private List<BaseBean> newsList;

	private ListView newmainlist;// 新闻列表
	private PullToRefreshListView mPullRefreshListView;
	private RelativeLayout loadingFooter;

	/**
	 * Id string from the starting intent. It is the request's "ids" parameter and also part of the
	 * shared-preference name and key for the last refresh time.
	 */
	private String newsidsAll;

	private int pageIndex = 1; // 当前页面

	/**
	 * Set by onRefreshData so that the next successful response empties newsList before the new
	 * items are added.
	 */
	private boolean isClear = false;

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;

	@ViewInject(R.id.reLayoutLoading)
	private RelativeLayout reLayoutLoading;

	@ViewInject(R.id.reLayoutReload)
	private RelativeLayout reLayoutReload;

	@ViewInject(R.id.tvCenterTitle)
	private TextView tvCenterTitle;

	@OnClick(R.id.btnLeft)
	public void onClickBack(View v)
	{
		aContext.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LoadData();
		// newsAdapter is still null here; the adapter is created and attached in GetNewsList's
		// onSuccess once data arrives. newmainlist must already have been set by initView before
		// this line runs.
		newmainlist.setAdapter(newsAdapter);
		onRefreshData();
		reLayoutReload.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				reLayoutLoading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});
		loadingFooter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onLoadMore();
			}
		});
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Reads the stored refresh time under the same name and key that onSuccess writes,
				// falling back to the "从未刷新" text when no refresh has been saved yet.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + "ids" + newsidsAll, CommonData.SPREFRESHTIME + "ids" + newsidsAll,
						"从未刷新");

				mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateHelper.cntTimeDifference(oldRefreshTime, "前"));
				// Returning false leaves the touch unconsumed, so the pull-to-refresh gesture
				// still reaches the list.
				return false;
			}
		});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				onRefreshData();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
				onLoadMore();
			}
		});
	}

	@Override
	protected void initData()
	{
		// Calling toString on the extra means the starting intent must carry INTENT_NEWSIDALL, or
		// this line throws a NullPointerException.
		newsidsAll = getIntent().getSerializableExtra(CommonData.INTENT_NEWSIDALL).toString();
	}

	@Override
	protected void initView()
	{
		/**
		 * 实例化view布局
		 */
		setContentView(R.layout.activity_marklist);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);

		newmainlist = mPullRefreshListView.getRefreshableView();
		newmainlist.setFadingEdgeLength(0);
		// Builds the footer in state 2. Later state changes pass this same view back in and ignore
		// the return value.
		loadingFooter = ViewTools.getMoreFooterView(aContext, 2, loadingFooter); // 实例化loadingFooter，
		newmainlist.addFooterView(loadingFooter);
	}

	public void onRefreshData()
	{
		isClear = true;
		JSONObject requestJson = new JSONObject();

		try
		{
			requestJson.put("ids", newsidsAll);
			new GetNewsList().execute(CommonRequestUrl.GetDGNewslistService, requestJson);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onLoadMore()
	{
	}

	private class GetNewsList extends BaseRequestPost
	{
		public GetNewsList()
		{
			super(mHttpUtils, new RequestCallBack<String>()
			{

				@Override
				public void onStart()
				{
					super.onStart();
					reLayoutReload.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					mPullRefreshListView.onRefreshComplete();
					reLayoutLoading.setVisibility(View.GONE);
					try
					{
						if (responseInfo.result != null)
						{
							// 根据服务器返回的数据进行相关处理
							JSONObject jsonObject = new JSONObject(responseInfo.result);

							if (UtilTools.getJSONString("result", jsonObject).equals("1"))
							{
								// 将返回的数据填充数组
								if (isClear && newsList != null)
								{
									newsList.clear();
								}
								if (newsList != null && newsList.size() != 0)
								{
									newsList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new NNewsBean(), NNewsBean.class));
								}
								else
								{
									newsList = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new NNewsBean(), NNewsBean.class);
									newsAdapter = new ArticleAdapter(aContext, findViewById(R.id.rootView), newsList, mInflater, true);
									newmainlist.setAdapter(newsAdapter);

									UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + "ids" + newsidsAll, CommonData.SPREFRESHTIME + "ids" + newsidsAll,
											DateHelper.getNow());
								}

								newsAdapter.notifyDataSetChanged();

								// 判断是否更多
								if (jsonObject.getInt("allcount") > newsList.size())
								{
									ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
								}
								else
								{
									ViewTools.getMoreFooterView(aContext, 4, loadingFooter);
								}
							}
							else if (UtilTools.getJSONString("result", jsonObject).equals("2"))//返回2，表明已经没有更多，显示没有更多的提示
							{
								ViewTools.getMoreFooterView(aContext, 4, loadingFooter);
							}
						}
						else
						{
							// A null body gives back the page step only when past the first page,
							// so pageIndex never drops below 1.
							if (pageIndex > 1)
							{
								pageIndex--;
							}
						}
					}
					catch (Exception e)
					{
						if (pageIndex > 1)
						{
							pageIndex--;
						}
						// The reload panel is shown only when at most one item is loaded. With a
						// single item it appears; with two or more the list stays in view.
						if (newsList != null && newsList.size() > 1)
						{
							reLayoutReload.setVisibility(View.GONE);
						}
						else
						{
							reLayoutReload.setVisibility(View.VISIBLE);
						}
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg)
				{
					mPullRefreshListView.onRefreshComplete();

					if (pageIndex > 1)
					{
						pageIndex--;
					}
					if (newsList != null && newsList.size() > 1)
					{
						reLayoutReload.setVisibility(View.GONE);
					}
					else
					{
						reLayoutReload.setVisibility(View.VISIBLE);
					}
					reLayoutLoading.setVisibility(View.GONE);
					// Unlike the parse-error path, a network failure also hides the loading panel
					// and resets the footer to state 2.
					ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
					ViewTools.showShortToast(aContext, "获取数据失败");
				}
			});
		}
	}

	@Override
	protected void initViewVisible()
	{
		btnLeft.setVisibility(View.VISIBLE);
	}

	@Override
	protected void LoadData()
	{
	}
}
