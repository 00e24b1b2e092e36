/*
 * Shows a paged grid of recommended news under a looping top-picture carousel, inside a
 * pull-to-refresh scroll view. A pull, the reload panel, or the first creation fires two POST
 * requests to the same service: GetTopNewsList (type 401) rebuilds the carousel and its indicator
 * dots, and GetNewsList (newsTypeid, recommended) fills newsList for the grid. Paging state
 * (pageIndex, isClear, allCount) is set by onRefreshData and onLoadMoreData and read back by the
 * GetNewsList callback, which rolls pageIndex back when a page fails. The static handler, created
 * in initData, lets the static reLoadViewData start a list refresh, so initData must run before
 * reLoadViewData is called.
 */
package com.ixberix.cnwest.all.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velvetix.android.common.util.DateHelper;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.cnwest.xutils.view.annotation.ViewInject;
import com.cnwest.xutils.view.annotation.event.OnClick;
import com.ixberix.cnwest.adapter.AllPaperAdapter;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.BaseFragment;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.NNewsBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.JumpTools;
import com.ixberix.cnwest.dingge.ui.MainTabActivity;
import com.ixberix.cnwest.tools.NStringTools;
import com.ixberix.cnwest.tools.NetTools;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.cnwest.view.GridViewInScroll;
import com.ixberix.cnwest.view.TopPicViewPager;
import com.ixberix.dingge.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentSecond extends BaseFragment {
	/**
	 * Created once in onActivityCreated and never reassigned afterwards; the list callback clears
	 * or appends to it in place and then calls notifyDataSetChanged.
	 */
	private List<BaseBean> newsList;
	/**
	 * Stays null until the first successful carousel response; the carousel callbacks use that
	 * null to hide the carousel only when nothing was ever loaded.
	 */
	private List<BaseBean> topNewsList;
	private GridViewInScroll mGridViewInScroll;
	private AllPaperAdapter allPaperAdapter;
	/**
	 * Suffix for the shared-preference name and key that store when the news list was last filled.
	 */
	private final String allpaper = "allpaper";
	private int newsTypeid = 101;
	private RelativeLayout RlLoadClickMore, RlLoadingMore, rlloading, rlreload,
			reLayoutOverBigpic;
	/**
	 * Static so the static reLoadViewData can reach it; it holds whichever view was injected last.
	 */
	@ViewInject(R.id.ivSearch)
	private static ImageView ivSearch;
	@ViewInject(R.id.rlLoginHint)
	private static RelativeLayout rlLoginHint;
	private PullToRefreshScrollView pullRefreshScrollview;
	private TopPicViewPager vpToppic;
	private LinearLayout llIndicator;
	private ToppicViewPagerAdapter toppicViewPagerAdapter;
	@ViewInject(R.id.tvMenuHint)
	private TextView tvMenuHint;

	@OnClick(R.id.ivSearch)
	public void onClickSearch(View view) {
		JumpTools.JumpToSearch(aContext, null);
	}

	@OnClick(R.id.rlLoginHint)
	public void onClickLogin(View view) {
		MainTabActivity.ChangeCurrentButton(R.id.rbFour);
	}

	/**
	 * 1-based page number; it rises before a load-more request and drops back by one on a failed
	 * page, never below 1.
	 */
	private int pageIndex = 1;
	private int pageSize = 12;// 每页记录数
	/**
	 * Total reported by the server; it is updated only on a refresh response and sent back as
	 * "allcount" with each load-more request.
	 */
	private int allCount;// 总记录数
	/**
	 * True tells the list callback to clear newsList before appending, i.e. the response answers a
	 * refresh rather than a load-more.
	 */
	private boolean isClear = false;
	private static Handler handler;
	private boolean showPic = true;

	/*
	 * 创建View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/*
	 * 创建数据
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		newsList = new ArrayList<BaseBean>();
		allPaperAdapter = new AllPaperAdapter(aContext, mInflater, newsList);
		mGridViewInScroll.setAdapter(allPaperAdapter);
		// Keeps the grid from taking focus inside the scroll view; together with scrollTo(0, 0)
		// the page opens at the top.
		mGridViewInScroll.setFocusable(false);
		pullRefreshScrollview.scrollTo(0, 0);
		onRefreshTopData();
		onRefreshData();
		RlLoadClickMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLoadMoreData();
			}
		});
		rlreload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the full loading panel again; both list callbacks hide it.
				rlloading.setVisibility(View.VISIBLE);
				onRefreshTopData();
				onRefreshData();

			}
		});
		vpToppic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < llIndicator.getChildCount(); i++) {
					llIndicator.getChildAt(i).setBackgroundResource(
							R.drawable.dot_normal);
				}
				if (topNewsList != null && topNewsList.size() > 0) {
					// Page positions run far past the item count (see getCount), so the position
					// is reduced modulo the size to pick a dot; with 3 items, page 7 lights dot 1.
					// This relies on the dots being rebuilt from the same list as the adapter.
					llIndicator
							.getChildAt(position % topNewsList.size())
							.setBackgroundResource(R.drawable.dot_focused);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		pullRefreshScrollview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// On every touch, reads the time saved by the last successful carousel response
				// (or the fixed default label) and shows its distance from now in the pull header.
				// Returning false lets the pull view keep handling the touch.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(
						aContext, CommonData.SPREFRESHTIME + "main2",
						CommonData.SPREFRESHTIME + "main2", "从未刷新");
				// 刷新标题状态
				pullRefreshScrollview.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime,
										"前"));

				return false;
			}
		});
		pullRefreshScrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						onRefreshTopData();
						onRefreshData();

					}
				});
		pullRefreshScrollview.getRefreshableView().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						default:
							// 手指抬起且已滚动到底部时加载更多
							if (event.getAction() == MotionEvent.ACTION_UP
									&& pageIndex > 0) {
								View view = ((ScrollView) v).getChildAt(0);
								// Bottom test: the content height is no more than the scroll
								// offset plus the viewport height. With content 2000, viewport 800
								// and scrollY 1200, 2000 <= 2000, so the next page is requested.
								if (view.getMeasuredHeight() <= v.getScrollY()
										+ v.getHeight()) {
									onLoadMoreData();
								}
							}
						}
						return false;
					}

				});
	}

	/**
	 * Shows the login hint or the search icon depending on login state, then posts message 1 so
	 * the handler refreshes the list.
	 */
	public static void reLoadViewData() {
		if (!UtilTools.isLogin()) {
			rlLoginHint.setVisibility(View.VISIBLE);
			ivSearch.setVisibility(View.GONE);
		} else {
			rlLoginHint.setVisibility(View.GONE);
			ivSearch.setVisibility(View.VISIBLE);
		}
		handler.sendEmptyMessage(1);
	}

	/*
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		// Created with no looper argument, so messages run on the thread that calls initData;
		// message 1 refreshes the list and other codes are ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					onRefreshData();
					break;

				default:
					break;
				}
			}
		};

	}

	/*
	 * 创建View
	 */
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only binds views here; the listeners that use them are attached later in
		// onActivityCreated.
		View rootview = inflater.inflate(R.layout.fragment_second, container,
				false);
		rlreload = (RelativeLayout) rootview.findViewById(R.id.rlreload);
		reLayoutOverBigpic = (RelativeLayout) rootview
				.findViewById(R.id.reLayoutOverBigpic);
		rlloading = (RelativeLayout) rootview.findViewById(R.id.rlloading);
		RlLoadingMore = (RelativeLayout) rootview
				.findViewById(R.id.RlLoadingMore);
		RlLoadClickMore = (RelativeLayout) rootview
				.findViewById(R.id.RlLoadClickMore);
		mGridViewInScroll = (GridViewInScroll) rootview
				.findViewById(R.id.pull_refresh_grid);
		pullRefreshScrollview = (PullToRefreshScrollView) rootview
				.findViewById(R.id.pullRefreshScrollview);
		vpToppic = (TopPicViewPager) rootview.findViewById(R.id.vpToppic);
		llIndicator = (LinearLayout) rootview.findViewById(R.id.llIndicator);

		return rootview;
	}

	/*
	 * 初始化控件
	 */
	@Override
	protected void initViewVisible() {
		// Hides the login hint only when logged in; otherwise the layout's own visibility stays.
		if (UtilTools.isLogin())
			rlLoginHint.setVisibility(View.GONE);
		tvMenuHint.setText("广场");
	}

	/*
	 * 加载数据
	 */
	@Override
	protected void LoadData() {

	}

	public void onRefreshData() {
		showPic = NetTools.checkOutShowPic(aContext);
		// Marks the coming response as a full reload, so the callback clears the list and stores
		// the new total.
		isClear = true;
		pageIndex = 1;
		JSONObject params = new JSONObject();
		try {
			params.put("newstypeid",  newsTypeid);
			params.put("isrecommend", "1");
			params.put("pageindex", pageIndex);
			params.put("pagesize", pageSize);
			new GetNewsList().execute(CommonRequestUrl.GetDGNewslistService,
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private void onRefreshTopData(){
		JSONObject params = new JSONObject();
		try {
			// The carousel request sends only the type, with no paging fields.
			params.put("newstypeid",  401);
			new GetTopNewsList().execute(CommonRequestUrl.GetDGNewslistService,
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onLoadMoreData() {
		// The load-more panel is hidden while a list request runs and once every record is loaded,
		// so this guard blocks repeated taps or bottom touches from sending duplicate or needless
		// requests.
		if (RlLoadClickMore.getVisibility() != View.VISIBLE) return;
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = false;
		JSONObject params = new JSONObject();
		try {
			// Incremented before the request; the callback undoes it if the page can't be used, so
			// the next try asks for the same page.
			pageIndex++;
			params.put("newstypeid",  newsTypeid);
			params.put("isrecommend", "1");
			params.put("pageindex", pageIndex);
			params.put("pagesize", pageSize);
			params.put("allcount", allCount);
			new GetNewsList().execute(CommonRequestUrl.GetDGNewslistService,
					params);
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
					// While a request runs, the reload panel and the load-more button are hidden
					// and the loading-more indicator is shown.
					rlreload.setVisibility(View.GONE);
					RlLoadingMore.setVisibility(View.VISIBLE);
					RlLoadClickMore.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Panels are reset to the idle state first; the result-code branches below may
					// hide the load-more button again.
					rlloading.setVisibility(View.GONE);
					RlLoadingMore.setVisibility(View.GONE);
					RlLoadClickMore.setVisibility(View.VISIBLE);
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								if (isClear && newsList != null) {
									newsList.clear();
									allCount = jsonObject.getInt("allcount");
								}
								// An empty list here means a refresh just cleared it or nothing
								// was loaded yet, so only the first page of a fill stamps the
								// refresh time.
								if (newsList == null || newsList.size() == 0) {
									UtilTools.setStringSharedPreferences(
											aContext, CommonData.SPREFRESHTIME
													+ allpaper,
											CommonData.SPREFRESHTIME + allpaper,
											DateHelper.getNow());
								}
								newsList.addAll(UtilTools
										.getListFromJSONArray(jsonObject
												.getJSONArray("list"),
												new NNewsBean(),
												NNewsBean.class));
								allPaperAdapter.notifyDataSetChanged();
								// More records remain when the server total exceeds what is held:
								// total 30 with 12 loaded shows load-more, and after the third
								// page (30 held) it is hidden.
								if (jsonObject.getInt("allcount") > newsList
										.size()) {
									RlLoadingMore.setVisibility(View.GONE);
									RlLoadClickMore.setVisibility(View.VISIBLE);
								} else {
									RlLoadingMore.setVisibility(View.GONE);
									RlLoadClickMore.setVisibility(View.GONE);
								}
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								// Result codes 2 and 3 both undo the page step and show the
								// server's message; the list is left as it was.
								if (pageIndex > 1) {
									pageIndex--;
								}
								ViewTools.showShortToast(aContext,
										jsonObject.getString("message"));
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("3")) {
								if (pageIndex > 1) {
									pageIndex--;
								}
								ViewTools.showShortToast(aContext,
										jsonObject.getString("message"));
							}
						} else {
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
					} catch (Exception e) {
						if (pageIndex > 1) {
							pageIndex--;
						}
						// With more than one item already shown, the list is kept and load-more
						// stays available; otherwise the reload panel replaces it.
						if (newsList.size() > 1) {
							rlreload.setVisibility(View.GONE);
							RlLoadClickMore.setVisibility(View.VISIBLE);
						} else {
							rlreload.setVisibility(View.VISIBLE);
							RlLoadClickMore.setVisibility(View.GONE);
							mGridViewInScroll.setClickable(true);
						}
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					if (pageIndex > 1) {
						pageIndex--;
					}
					if (newsList.size() > 1) {
						rlloading.setVisibility(View.GONE);
						rlreload.setVisibility(View.GONE);
						RlLoadClickMore.setVisibility(View.VISIBLE);
					} else {
						rlloading.setVisibility(View.GONE);
						rlreload.setVisibility(View.VISIBLE);
						mGridViewInScroll.setClickable(true);
						RlLoadClickMore.setVisibility(View.GONE);
					}
					ViewTools.showShortToast(aContext, "网络出错");
				}
			});
		}
	}
private class GetTopNewsList extends BaseRequestPost {
	public GetTopNewsList() {
		super(mHttpUtils, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Ends the pull-to-refresh animation in both success and failure, so the pull
				// spinner stops when the carousel response arrives.
				pullRefreshScrollview.onRefreshComplete();
				try {
					if (responseInfo.result != null) {
						JSONObject jsonObject = new JSONObject(
								responseInfo.result);
						if (UtilTools.getJSONString("result", jsonObject)
								.equals("1")) {
							reLayoutOverBigpic.setVisibility(View.VISIBLE);
							UtilTools.setStringSharedPreferences(
									aContext, CommonData.SPREFRESHTIME
											+ "main2",
									CommonData.SPREFRESHTIME + "main2",
									DateHelper.getNow());
							// Replaces the carousel list wholesale; the dots and the adapter below
							// are rebuilt from this same list so their counts match.
							topNewsList = UtilTools
									.getListFromJSONArray(jsonObject
											.getJSONArray("list"),
											new NNewsBean(),
											NNewsBean.class);
							llIndicator.removeAllViews();
							for (int i = 0; i < topNewsList.size(); i++) {
								// One 25 by 25 pixel dot with 15-pixel margins per item; dot i
								// gets id and tag i, and only the first starts focused, matching
								// page 0.
								LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
										25, 25);
								View dotview = mInflater.inflate(
										R.layout.dot, null);
								dotview.setId(i);
								dotview.setTag(i);
								dotParams.setMargins(15, 15, 15, 15);
								dotview.setLayoutParams(dotParams);
								if (i == 0)
									dotview.setBackgroundResource(R.drawable.dot_focused);
								llIndicator.addView(dotview);
							}
							toppicViewPagerAdapter = new ToppicViewPagerAdapter(
									topNewsList);
							vpToppic.setAdapter(toppicViewPagerAdapter);
						} else if (UtilTools.getJSONString("result",
								jsonObject).equals("2")) {
							ViewTools.showShortToast(aContext,
									jsonObject.getString("message"));
							// On code 2 a carousel loaded earlier stays visible; it is hidden only
							// if none was ever loaded.
							if(topNewsList==null){
								reLayoutOverBigpic.setVisibility(View.GONE);
							}
						}else{
							// Any other result code hides the carousel even if it was loaded
							// before.
							reLayoutOverBigpic.setVisibility(View.GONE);
						}
					} else {
						if(topNewsList==null){
							reLayoutOverBigpic.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					if(topNewsList==null){
						reLayoutOverBigpic.setVisibility(View.GONE);
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pullRefreshScrollview.onRefreshComplete();
				if(topNewsList==null){
					reLayoutOverBigpic.setVisibility(View.GONE);
				}

			}
		});
	}
}

	public class ToppicViewPagerAdapter extends PagerAdapter {

		private List<BaseBean> list;
		DisplayImageOptions options;
		/**
		 * Options built in initData use one placeholder for loading, empty URI and failure, cache
		 * in memory and on disk, and decode as RGB_565.
		 */
		protected ImageLoader imageLoader = ImageLoader.getInstance();

		public ToppicViewPagerAdapter(List<BaseBean> list) {
			this.list = list;
			initData();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so identity
			// comparison is enough.
			return view == object;
		}
		private void initData() {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_load_tran_640x640) // 设置图片下载期间显示的图片

					.showImageForEmptyUri(R.drawable.image_load_tran_640x640) // 设置图片Uri为空或是错误的时候显示的图片

					.showImageOnFail(R.drawable.image_load_tran_640x640) // 设置图片加载或解码过程中发生错误显示的图片

					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中

					.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中

					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）

					.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型

					.build();
		}

		@Override
		public int getCount() {
			// Repeats the list 9999 times so swiping forward appears to loop; a null or empty list
			// gives 0 pages.
			return list != null ? list.size() * 9999 : 0;// 设置循环滚动
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View convertView = mInflater.inflate(R.layout.item_new_toppic,
					null);
			ViewHold holder = new ViewHold();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivToppic);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTopnews);
			// Image fills the screen width at a 13:7 ratio; at 1080 pixels wide the height is 1080
			// * 7 / 13 = 581 after integer division.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					dm.widthPixels, dm.widthPixels * 7 / 13);
			lp.leftMargin = 0;
			holder.ivPic.setLayoutParams(lp);
			final String key = "ivPic" + position;
			holder.ivPic.setTag(key);
			if (list != null && list.size() > 0) {
				// The modulo maps the repeated position back to a real item, the same mapping the
				// dot listener uses.
				final NNewsBean bean = (NNewsBean) list.get(position % list.size());
				holder.tvTitle.setText(bean.getNewstitle());
				List<String> listpics = UtilTools.getListUrls(
						NStringTools.GetResultString(bean.getListpicurl(), ""));
				if (listpics != null && listpics.size() > 0) {
					imageLoader.displayImage(listpics.get(0), holder.ivPic, options);
				} else {
					// An empty URI makes the image loader show the empty-URI placeholder from the
					// options.
					imageLoader.displayImage("", holder.ivPic, options);
				}
				holder.ivPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each page captures its own bean, so a tap opens the item shown on that
						// page.
						JumpTools.SquareJumpTo(aContext, bean);
					}
				});
			}
			container.addView(convertView);
			return convertView;
		}

		private class ViewHold {
			private ImageView ivPic;
			private TextView tvTitle;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view instantiateItem added for this position.
			container.removeView((View) object);
		}
	}
}
