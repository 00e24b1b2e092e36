/*
 * Shows a paged, pull-to-refresh news list for type "101", eight items per request. onRefreshData
 * resets to page 1 and sets isClear. onLoadMore advances pageIndex and is triggered when the last
 * item becomes visible or the footer is tapped. Both send GetNewsList, whose callback either
 * replaces or appends newsList, tracks the server total and sets the footer state, and it undoes
 * the page advance when a load brings nothing. The static handler and login hint let the static
 * reLoadViewData, which FragmentFourth calls, toggle the hint and trigger a refresh through
 * message 1. The pull label's last-refresh time is kept in shared preferences under a key that
 * includes the type id.
 */
package com.ixberix.cnwest.all.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.BaseFragment;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.NNewsBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.JumpTools;
import com.ixberix.cnwest.dingge.ui.MainTabActivity;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.dingge.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentFirst extends BaseFragment implements OnFragmentActionListener {

	/**
	 * Static so the static reLoadViewData can toggle it without an instance.
	 */
	@ViewInject(R.id.rlLoginHint)
	private static RelativeLayout rlLoginHint;// 登录提示
	@ViewInject(R.id.tvLogin)
	private TextView tvLogin;// 登录按钮
	@ViewInject(R.id.ivSearch)
	private ImageView ivSearch;// 搜索
	@ViewInject(R.id.tvMenuHint)
	private TextView tvMenuHint;// 菜单名
	
	private ListView newmainlist;// 新闻列表
	private PullToRefreshListView mPullRefreshListView;
	private ArticleAdapter newsAdapter;
	private List<BaseBean> newsList = new ArrayList<BaseBean>(); // 数据源
	
	/**
	 * Starts at 1 and is raised before each load-more request; failed or empty loads lower it
	 * again so the next attempt asks for the same page.
	 */
	private int pageIndex = 1;  //当前页 
	/**
	 * Server total, taken only on a refresh and sent back with load-more requests.
	 */
	private int allCount;  //总条数
	private RelativeLayout loadingFooter;
	/**
	 * True for a refresh, so the callback clears the list before loading; false for load-more,
	 * which appends.
	 */
	private boolean isClear = false;
	private String requestTypeid = "101"; //新闻类型id
	/**
	 * Created in initData; message 1 triggers a refresh, which is how reLoadViewData reaches this
	 * fragment.
	 */
	private static Handler handler;
	// 加载错误提示
	@ViewInject(R.id.reLayoutLoading)
	private RelativeLayout reLayoutLoading;
	@ViewInject(R.id.reLayoutReload)
	private RelativeLayout reLayoutReload;
	
	/**
	 * Static and handed to ArticleAdapter as its root view.
	 */
	public static View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LoadData();
		// newsAdapter is still null here; the first successful response creates the adapter and
		// attaches it.
		newmainlist.setAdapter(newsAdapter);
		onRefreshData();
		reLayoutReload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Reload shows the loading panel again, and the success and failure callbacks both
				// hide it.
				reLayoutLoading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});
		loadingFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLoadMore();
			}
		});
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On each touch, the stored refresh time for this type id (or a never-refreshed
				// default) is turned into a relative label; returning false lets the touch still
				// reach the pull handling.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(
						aContext, CommonData.SPREFRESHTIME+requestTypeid,
						CommonData.SPREFRESHTIME+requestTypeid, "从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateHelper.cntTimeDifference(oldRefreshTime, "前"));
				return false;
			}
		});
		//  Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onRefreshData();
			}
		});
		//  listview滚动到底部时刷新
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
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
				switch(msg.what){
				case 1:
					onRefreshData();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Kept in the static rootView so it can be passed to ArticleAdapter.
		rootView=inflater.inflate(R.layout.fragment_first, container, false);
		mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		newmainlist = mPullRefreshListView.getRefreshableView();
		newmainlist.setFadingEdgeLength(0);
		// 上拉加载更多底部栏
		loadingFooter = ViewTools.getMoreFooterView(aContext,2, loadingFooter);
		newmainlist.addFooterView(loadingFooter);
		return rootView;
	}

	@Override
	protected void initViewVisible() {
		// The hint is only hidden here, never shown; reLoadViewData shows it again after a logout.
		if(UtilTools.isLogin()){
			rlLoginHint.setVisibility(View.GONE);
		}
		tvMenuHint.setText("为你推荐");
	}
	/**
	 * Needs initData and view injection to have run first; otherwise handler or rlLoginHint is
	 * still null.
	 */
	public static void reLoadViewData(){
		if(!UtilTools.isLogin()){
			rlLoginHint.setVisibility(View.VISIBLE);
		}else {
			rlLoginHint.setVisibility(View.GONE);
		}
		handler.sendEmptyMessage(1);
	}
	@Override
	protected void LoadData() {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Any result of RESULT_OK, whatever the request code, reloads from page 1.
			onRefreshData();
		}
	}
	
    /** 刷新记录 */
    public void onRefreshData() {
    	// Together, isClear and pageIndex = 1 make the response replace the list instead of
    	// appending.
    	isClear = true;
		pageIndex = 1;
		JSONObject params = new JSONObject();
		try {
			params.put("newstypeid", requestTypeid);
			params.put("pageindex", pageIndex);
			params.put("pagesize", 8);
			new GetNewsList().execute(CommonRequestUrl.GetDGNewslistService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /** 加载记录 */
    public void onLoadMore() {
    	// The footer's enabled state gates paging, so a disabled footer makes both the scroll
    	// trigger and the tap do nothing.
    	if (!loadingFooter.isEnabled()) return;
    	isClear = false;
		JSONObject params = new JSONObject();
		try {
			// Raised before the request so it asks for the next page; the callback lowers it again
			// if nothing is loaded.
			pageIndex++;
			params.put("newstypeid", requestTypeid);
			params.put("pageindex", pageIndex);
			params.put("pagesize", 8);
			params.put("allcount", allCount);
			new GetNewsList().execute(CommonRequestUrl.GetDGNewslistService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    private class GetNewsList extends BaseRequestPost {

		public GetNewsList() {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					// The reload panel is hidden and the footer switched to state 1 as soon as a
					// request starts.
					reLayoutReload.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 1, loadingFooter);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Ends the pull animation whether or not the body parses.
					mPullRefreshListView.onRefreshComplete();
					reLayoutLoading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								// Only a refresh clears the list and updates allCount, so
								// load-more pages keep the first total.
								if(isClear&&newsList!=null){
									newsList.clear();
									allCount=jsonObject.getInt("allcount");
								}
								// An empty list, after a refresh or on the first load, gets a new
								// list object and a new ArticleAdapter, and the refresh time is
								// saved; otherwise the new page is appended.
								if (newsList == null || newsList.size() == 0) {
									newsList = UtilTools.getListFromJSONArray(
											jsonObject.getJSONArray("list"),
											new NNewsBean(), NNewsBean.class);
									newsAdapter = new ArticleAdapter(aContext,
											rootView, newsList, mInflater, true, handler, false);
									newmainlist.setAdapter(newsAdapter);
									UtilTools.setStringSharedPreferences(aContext,
											CommonData.SPREFRESHTIME+requestTypeid,
											CommonData.SPREFRESHTIME+requestTypeid,
											DateHelper.getNow());
								} else {
									newsList.addAll(UtilTools.getListFromJSONArray(
													jsonObject.getJSONArray("list"),
													new NNewsBean(),NNewsBean.class));
								}
								newsAdapter.notifyDataSetChanged();
								// More remains when the server total exceeds the rows held: with
								// allcount 20, 16 rows give state 2 and 20 rows give state 4.
								if(jsonObject.getInt("allcount")>newsList.size()){
									ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
								}else {
									ViewTools.getMoreFooterView(aContext, 4, loadingFooter);
								}
							}else if (UtilTools.getJSONString(
									"result",jsonObject).equals("2")) {
								// A result of "2" shows the server's message and sets the footer
								// to state 4, the same as after the last page.
								ViewTools.showShortToast(aContext,UtilTools.getJSONString("message",jsonObject));
								ViewTools.getMoreFooterView(aContext, 4,
										loadingFooter);
							}else if(pageIndex>1){
								// Any other result loads nothing, so the page advance is undone.
								pageIndex--;
							}
						}else {
							// A null body brings no rows, so the page advance is undone.
							if(pageIndex>1){
								pageIndex--;
							}
						}
					} catch (Exception e) {
						// On a parse error, the page advance is undone and the reload panel is
						// shown only when the list holds at most one item.
						if(pageIndex>1){
							pageIndex--;
						}
						if (newsList != null&&newsList.size()>1) {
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
					// A network failure is handled like a parse error, and the loading panel is
					// also hidden and the footer reset to state 2.
					mPullRefreshListView.onRefreshComplete();
					if(pageIndex>1){
						pageIndex--;
					}
					if (newsList != null&&newsList.size()>1) {
						reLayoutReload.setVisibility(View.GONE);
					} else {
						reLayoutReload.setVisibility(View.VISIBLE);
					}
					reLayoutLoading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 2,
							loadingFooter);
					ViewTools.showShortToast(aContext, "获取数据失败");
				}
			});
		}
	}
    /** 点击登录用户 */
	@OnClick(R.id.tvLogin)
	public void onClickLogin(View v) {
		// Login is handled by switching the main tab to rbFour instead of opening a screen.
		MainTabActivity.ChangeCurrentButton(R.id.rbFour);
	}
	/** 点击搜索 */
	@OnClick(R.id.ivSearch)
	public void onClickSearch(View v) {
		JumpTools.JumpToSearch(aContext,null);
	}
	@Override
	public void onFragmentAction() {
		// Called from outside the fragment to scroll the list back to its first row.
		gotoListViewTop();
	}
	/**回滚页面到顶部 */
	public void gotoListViewTop(){
		newmainlist.setSelection(0);
	}
}
