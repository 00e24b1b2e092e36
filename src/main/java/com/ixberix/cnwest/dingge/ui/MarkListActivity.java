/*
 * Shows the news list for one tag, fetched from the server eight items per page, with a header
 * holding the tag's image, author avatar and name. onCreate sends the first page request and wires
 * pull-down refresh, the "more" footer and last-row scrolling to two entry points, onRefreshData
 * and onLoadMore. Both send a GetNewsList request, and its callbacks update the shared fields
 * pageIndex, newsList and newsAdapter. They also set the footer state and the loading and reload
 * overlays. isClear tells the success callback whether the reply replaces the list or is appended
 * to it.
 */
package com.ixberix.cnwest.dingge.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvetix.android.common.util.DateHelper;
import cn.velvetix.android.common.view.CircleImageView;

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
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import org.json.JSONObject;

public class MarkListActivity extends BaseActivity {
	@ViewInject(R.id.tvCenterTitle)    private TextView tvCenterTitle;
	@ViewInject(R.id.btnLeft)    private Button btnLeft;
	@ViewInject(R.id.reLayoutLoading)    private RelativeLayout reLayoutLoading;
	@ViewInject(R.id.reLayoutReload)    private RelativeLayout reLayoutReload;
	private ListView newmainlist;
	private PullToRefreshListView mPullRefreshListView;
	private RelativeLayout loadingFooter;//加载更多页脚 布局
	private View  headerView ;
	private ImageView ivMarkContent;//头部标签未头图
	private CircleImageView ivHeader;//头部作者头像
	private TextView tvMarkName;//头部标签名称
	private List<BaseBean> newsList;
	/**
	 * Reset to 1 by a refresh and raised by one before each load-more request. When a request
	 * fails or its reply can't be used, the callbacks lower it by one, never below 1, so a retry
	 * asks for the same page again.
	 */
	private int pageIndex = 1;// 当前页码
	private String requestNewsclassid;//标签ID 
	/**
	 * Set true by onRefreshData and false by onLoadMore. onSuccess reads it to decide whether the
	 * old items are dropped before the new page is added.
	 */
	private boolean isClear=false;
	private ArticleAdapter newsAdapter;//资讯适配器
	private String requestNewsclassName="定格";//标签名称
 	/**
	 * ============================单击事件============================
	 */
	// 点击返回
	@OnClick(R.id.btnLeft)
	public void onClickBack(View view) {
		aContext.finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadData();
		newmainlist.setAdapter(newsAdapter);
		// Sends the first page request at once. Both callbacks hide reLayoutLoading when the
		// request ends.
		this.onRefreshData();
		// 重新加载
		reLayoutReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shows the loading cover again before retrying, because the callbacks hide it
				// once the request finishes.
				reLayoutLoading.setVisibility(View.VISIBLE);
				MarkListActivity.this.onRefreshData();
			}
		});
		// 点击更多按钮 加载更多
		loadingFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MarkListActivity.this.onLoadMore();
			}
		});

		// 手指触摸下拉刷新时 添加最后刷新时间
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				// The key is the refresh-time prefix plus "mark" plus the tag id, the same key
				// onSuccess writes after a first page loads, so each tag keeps its own last
				// refresh time. "从未刷新" is used when nothing is stored yet.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(
						aContext,
						CommonData.SPREFRESHTIME + "mark"
								+ MarkListActivity.this.requestNewsclassid,
						CommonData.SPREFRESHTIME + "mark"
								+ MarkListActivity.this.requestNewsclassid,
						"从未刷新");// 默认从未刷新
				mPullRefreshListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime,
										"前"));
				// Returning false leaves the touch unconsumed, so the pull-to-refresh list still
				// handles the drag itself.
				return false;
			}
		});
		// 下拉刷新数据
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						onRefreshData();
					}
				});
		// 上拉加载更多事件
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Reaching the last row takes the same path as tapping the footer,
						// including onLoadMore's check on whether the footer is enabled.
						onLoadMore();
					}
				});

	}
	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		// Both extras must be present. Calling toString on a missing extra throws a
		// NullPointerException, so every caller must supply the mark id and the mark name.
		requestNewsclassid = getIntent().getSerializableExtra(
				CommonData.INTENT_MARK_ID).toString();
		requestNewsclassName = getIntent().getSerializableExtra(
				CommonData.INTENT_MARK_NAME).toString();
	}

	@Override
	protected void initView() {
		// 加载布局文件
		setContentView(R.layout.activity_marklist);
		mPullRefreshListView=(PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);// 隐藏指示器
		newmainlist=mPullRefreshListView.getRefreshableView();
		// 区域设置 淡边长度
		this.newmainlist.setFadingEdgeLength(0);
		loadingFooter = ViewTools.getMoreFooterView(aContext, 2, loadingFooter);//设置加载更多为正常状态可点击

		headerView= mInflater.inflate(R.layout.layout_header_mark, null);
		ivMarkContent= (ImageView) headerView.findViewById(R.id.ivMarkContent);
		//设置标签头图高为宽度的40%
		RelativeLayout.LayoutParams lp= new RelativeLayout.LayoutParams(aContext.getWindowManager().getDefaultDisplay().getWidth(), (int) ((aContext.getWindowManager().getDefaultDisplay().getWidth())*0.4));
		ivMarkContent.setLayoutParams(lp);
		ivHeader= (CircleImageView) headerView.findViewById(R.id.ivHeader);
		tvMarkName= (TextView) headerView.findViewById(R.id.tvMarkName);
		// The header sits above every article row and the "more" footer below the last one. Both
		// stay in place when the adapter is replaced in onSuccess.
		newmainlist.addHeaderView(headerView);
		newmainlist.addFooterView(loadingFooter);
	}

	/*
	 * 下拉刷新数据
	 */
	public void onRefreshData() {
		// A refresh always asks for page 1, so the page rollback in the callbacks never applies to
		// it.
		isClear=true;
		pageIndex = 1;
		JSONObject params = new JSONObject();
		try {
				params.put("newsclassid", requestNewsclassid);
				params.put("pageindex", pageIndex);
				params.put("pagesize", 8);
			new GetNewsList().execute(
					CommonRequestUrl.GetDGNewslistService,
					params);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/*
	 * 点击更多加载数据
	 */
	public void onLoadMore() {
		// No request is sent while the footer is disabled, so a tap or a scroll to the end does
		// nothing in that state.
		if (!loadingFooter.isEnabled()) return;
		isClear=false;
		JSONObject params = new JSONObject();
		try {
				// The page number is raised before the request so it is already current when the
				// reply arrives. The callbacks undo this on failure; for example, a failed request
				// for page 3 leaves pageIndex at 2.
				pageIndex += 1;
				params.put("newsclassid", requestNewsclassid);
				params.put("pageindex", pageIndex);
				params.put("pagesize", 8);
			new GetNewsList().execute(
					CommonRequestUrl.GetDGNewslistService,
					params);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}


	@Override
	protected void initViewVisible() {
		tvCenterTitle.setText("#标签");
		btnLeft.setVisibility(View.VISIBLE);
	}

	@Override
	protected void LoadData() {
	}

	/**
	 * Each instance posts one JSON request to the tag news list service. Its callbacks run against
	 * the activity's fields, so the last reply to arrive decides what the list shows.
	 */
	private class GetNewsList extends BaseRequestPost {

		public GetNewsList() {
			super(mHttpUtils, new RequestCallBack<String>() {
				public void onStart() {
					super.onStart();
					reLayoutReload.setVisibility(View.GONE);
					// Hides the reload panel and puts the footer in its loading state while the
					// request runs.
					ViewTools.getMoreFooterView(aContext, 1,loadingFooter);//设置加载更多为灰色的正在加载
				};

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Ends the pull animation whatever the reply contains, so the list header
					// never stays in its refreshing state.
					mPullRefreshListView.onRefreshComplete();
					reLayoutLoading.setVisibility(View.GONE); 
					ViewTools.getMoreFooterView(aContext, 2,loadingFooter);//设置加载更多为正常状态可点击
					// 显示结果
					try {
						if (responseInfo.result != null) {

							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								
							// On a refresh the old items are dropped, which sends the size == 0
							// branch below to rebuild the list and adapter from this page. On
							// load-more nothing is cleared, so the page is appended.
							if(isClear&&newsList!=null)
							{
								newsList.clear()	;
							}
							// The tag's header image is shown only when the reply has
							// newsclasspicurl; otherwise the image row is hidden.
							if(UtilTools.getJSONString("newsclasspicurl", jsonObject)!=null)
							{
								imageLoader.displayImage(UtilTools.getJSONString("newsclasspicurl", jsonObject),ivMarkContent,options320x240);
								ivMarkContent.setVisibility(View.VISIBLE);
							}else
							{
								ivMarkContent.setVisibility(View.GONE);
							}
							if(UtilTools.getJSONString("facepicurl", jsonObject)!=null)
							{
								imageLoader.displayImage(UtilTools.getJSONString("facepicurl", jsonObject),ivHeader,optionsHeader);
							}
							if(UtilTools.getJSONString("newsclassname", jsonObject)!=null)
							{
								tvMarkName.setText("#"+UtilTools.getJSONString("newsclassname", jsonObject));
							}
							// 把数据加入到新闻集合中
							if (newsList == null || newsList.size()==0) {
								// This branch handles the first page, or a refresh that just
								// emptied the list. It builds a new list and adapter and records
								// the current time as this tag's last refresh time, which the
								// touch listener later shows.
								newsList = UtilTools.getListFromJSONArray(
										jsonObject.getJSONArray("list"),new NNewsBean(), NNewsBean.class);
								newsAdapter = new ArticleAdapter(
										aContext,//上下文件
										findViewById(R.id.rootView),//根视图
										newsList, //数据集合
										mInflater,
										true);
								newmainlist.setAdapter(newsAdapter);
								UtilTools.setStringSharedPreferences(aContext,
										CommonData.SPREFRESHTIME
												+ "mark"
												+ MarkListActivity.this.requestNewsclassid,
										CommonData.SPREFRESHTIME
												+ "mark"
												+ MarkListActivity.this.requestNewsclassid,
										DateHelper.getNow());

							} else {
								// Load-more pages are appended to the existing list, and the
								// adapter already bound to it is told to redraw just below.
								newsList.addAll(UtilTools.getListFromJSONArray(
										jsonObject.getJSONArray("list"),new NNewsBean(), NNewsBean.class));
							}
							newsAdapter.notifyDataSetChanged();

							int allCount = jsonObject.getInt("allcount");
							// The footer stays clickable while the server reports more items than
							// are loaded. For example, with allcount 20, two pages of 8 give 16
							// items and the footer stays clickable; the third page brings the list
							// to 20 and the footer is hidden.
							if (allCount > newsList.size()) {
								ViewTools.getMoreFooterView(aContext, 2,
										loadingFooter);// 有更多数据 设置底部显示为常态 可点击状态
							} else {
								ViewTools.getMoreFooterView(aContext, 4,loadingFooter);// 隐藏底部
							}
						} else if (UtilTools.getJSONString("result", jsonObject)
								.equals("2")) {
								// Result "2" hides the footer and leaves the list and page number
								// as they are.
								ViewTools.getMoreFooterView(aContext, 4,loadingFooter);// 隐藏底部
						}

					} else {
						// A null body gives back the page just requested. The footer keeps the
						// clickable state set at the top of onSuccess.
						if (pageIndex > 1) {
							pageIndex = pageIndex - 1;
						}
					}
				} catch (Exception e) {
					if (pageIndex > 1) {
						// 获取失败 页码回退
						pageIndex = pageIndex - 1;
					}
					// The full-screen reload panel appears only when there is nothing to show. If
					// items are already listed, they stay visible and only the toast reports the
					// error.
					if(newsList!=null&&newsList.size()>0)
					{
						reLayoutReload.setVisibility(View.GONE);
					}else
					{
						reLayoutReload.setVisibility(View.VISIBLE);
					}	
					ViewTools.showShortToast(aContext, "获取数据失败");
					e.printStackTrace();
				}
			}

			public void onFailure(HttpException error, String msg) {
				mPullRefreshListView.onRefreshComplete();
				if (pageIndex > 1) {
					// 请求失败 页码回退
					pageIndex = pageIndex - 1;
				}
				// The same rule as in the parse-error path: the reload panel appears only when the
				// list is empty.
				if(newsList!=null&&newsList.size()>0)
				{
					reLayoutReload.setVisibility(View.GONE);
				}else
				{
					reLayoutReload.setVisibility(View.VISIBLE);
				}	
				reLayoutLoading.setVisibility(View.GONE); 
				ViewTools.getMoreFooterView(aContext, 2,loadingFooter);//设置加载更多为正常状态可点击
				ViewTools.showShortToast(aContext, "获取数据失败");	

			}

		});
		}

	}
	/**
	 * 设置头像
	 */
	DisplayImageOptions optionsHeader = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.image_load_header).showImageForEmptyUri(R.drawable.image_load_header)
			.showImageOnFail(R.drawable.image_load_header).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * 设置图片
	 */
	DisplayImageOptions options320x240 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.image_load_tran_640x640).showImageForEmptyUri(R.drawable.image_load_tran_640x640)
			.showImageOnFail(R.drawable.image_load_tran_640x640).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

}
