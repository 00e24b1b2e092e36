/*
 * Shows three grids inside a pull-to-refresh scroll view: label groups, exercises, and recommended
 * news thumbnails. Each grid is filled by its own POST request. onActivityCreated calls
 * onRefreshData, which fires all three requests, and pulling down repeats them. Tapping the "load
 * more" bar, or lifting a finger at the scroll bottom, requests the next news page. getNewsData,
 * onLoadMoreData and the GetNewsList callback share the paging state pageIndex, isClear and
 * allCount, and the callback rolls pageIndex back when a page fails. The search icon opens a popup
 * whose send button jumps to a search screen with the typed keyword.
 */
package com.ixberix.cnwest.all.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.velvetix.android.common.util.DateHelper;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.cnwest.xutils.view.annotation.ViewInject;
import com.cnwest.xutils.view.annotation.event.OnClick;
import com.ixberix.cnwest.adapter.ExerciseAdapter;
import com.ixberix.cnwest.adapter.MarkAdapter;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.BaseFragment;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.ExerciseBean;
import com.ixberix.cnwest.bean.LabelBean;
import com.ixberix.cnwest.bean.NNewsBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.JumpTools;
import com.ixberix.cnwest.tools.InputTools;
import com.ixberix.cnwest.tools.NStringTools;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.cnwest.view.AnimateFirstDisplayListener;
import com.ixberix.cnwest.view.GridViewInScroll;
import com.ixberix.dingge.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 广场界面Fragment
 */
public class FragmentSecondSquare extends BaseFragment {
	/**
	 * Injected root view, used only as the anchor for the search popup; the local rootView in
	 * initView is a different variable that shadows this field.
	 */
	@ViewInject(R.id.rootView)
	private View rootView;

	private GridViewInScroll markGridView;
	private GridViewInScroll exerciseGridView;
	private GridViewInScroll newsGridView;

	private PullToRefreshScrollView pull_refresh_scrollview;

	/**
	 * Sent as "newstypeid" and also appended to the preference key under which the last refresh
	 * time is read.
	 */
	private int newsTypeid = 101;
	/**
	 * One-based news page number: getNewsData resets it to 1, onLoadMoreData increments it, and
	 * the news callback decrements it on failure without going below 1.
	 */
	private int pageIndex = 1;
	private int pageSize = 21;
	/**
	 * True while the pending news response should replace the list rather than append to it.
	 */
	private boolean isClear = false;
	/**
	 * Total item count taken from the first page's response and echoed back in later page
	 * requests.
	 */
	private int allCount;

	/**
	 * RlLoadingMore is the spinner shown during a news request; RlLoadClickMore is the tappable
	 * bar, and its visibility also decides whether onLoadMoreData does anything.
	 */
	private View RlLoadingMore;
	private View RlLoadClickMore;

	private MarkAdapter markAdapter;
	private List<BaseBean> markList;

	private ExerciseAdapter exerciseAdapter;
	private List<BaseBean> exerciseList;

	private HotPaperAdapter hotPaperAdapter;
	private List<BaseBean> newsList;

	@OnClick(R.id.ivSearch)
	public void onClickSearch(View v) {
		// A new popup is built on every tap of the search icon.
		PopupWindow searchPopupWindow = getSearchPopupWindow(aContext);
		searchPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		searchPopupWindow.update();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// First load happens here, firing all three requests before the listeners are attached.
		onRefreshData();// 初始化数据
		RlLoadClickMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLoadMoreData();
			}
		});

		pull_refresh_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						onRefreshData();
					}
				});
		// On any touch of the pull view, refreshes the "last updated" label from the stored time
		// (default "从未刷新") formatted as a time difference; returning false lets the pull gesture
		// continue.
		pull_refresh_scrollview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String oldRefreshTime = UtilTools
						.getStringSharedPreferences(
								aContext,
								CommonData.SPREFRESHTIME + newsTypeid,
								CommonData.SPREFRESHTIME + newsTypeid, "从未刷新");
				pull_refresh_scrollview
						.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime,
										"前"));
				return false;
			}
		});
		// Bottom detection on the inner ScrollView: with child height 2000, view height 800 and
		// scrollY 1200, 2000 <= 1200 + 800 holds and the next page loads; returning false keeps
		// normal scrolling.
		pull_refresh_scrollview.getRefreshableView().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) {
						default:
							if (event.getAction() == MotionEvent.ACTION_UP) {
								// On page 1 a lift at the bottom loads nothing, so only a tap on
								// the bar moves past the first page.
								if (pageIndex > 1) {// 控制当前的页面加载到第一页时无法继续加载
									View view = ((ScrollView) v).getChildAt(0);
									if (view.getMeasuredHeight() <= v
											.getScrollY() + v.getHeight()) {
										onLoadMoreData();
									}
								}
							}
							break;
						}
						return false;
					}
				});

	}

	@Override
	protected void initData() {

	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Local variable; the rootView field is filled by injection, not by this assignment.
		View rootView = inflater.inflate(R.layout.fragment_second_square,
				container, false);
		pull_refresh_scrollview = (PullToRefreshScrollView) rootView
				.findViewById(R.id.pull_refresh_scrollview);
		exerciseGridView = (GridViewInScroll) rootView
				.findViewById(R.id.hotGridView);
		newsGridView = (GridViewInScroll) rootView
				.findViewById(R.id.specialGridView);
		markGridView = (GridViewInScroll) rootView
				.findViewById(R.id.markGridView);
		RlLoadingMore = rootView.findViewById(R.id.RlLoadingMore);
		RlLoadClickMore = rootView.findViewById(R.id.RlLoadClickMore);

		return rootView;
	}

	@Override
	protected void initViewVisible() {

	}

	@Override
	protected void LoadData() {
		
		// Creates empty lists and adapters. The exercise and mark adapters are replaced on each
		// successful response, but hotPaperAdapter is kept and newsList is mutated in place, so
		// newsList must remain the same object the adapter holds.
		markList=new ArrayList<BaseBean>();
		exerciseList=new ArrayList<BaseBean>();
		newsList=new ArrayList<BaseBean>();
	
		markAdapter=new MarkAdapter(aContext, markList);
		markGridView.setAdapter(markAdapter);
		exerciseAdapter=new ExerciseAdapter(aContext, exerciseList);
		exerciseGridView.setAdapter(exerciseAdapter);
		hotPaperAdapter = new HotPaperAdapter(aContext, newsList);
		newsGridView.setAdapter(hotPaperAdapter);
	}

	/**
	 * The three requests are independent and run without waiting for one another.
	 */
	public void onRefreshData() {

		getExerciseData();

		getNewsData();

		getMarkData();
	}

	/**
	 * 获取最新新闻数据
	 * 
	 */
	private void getNewsData() {

		JSONObject params = new JSONObject();
		// Resetting isClear and pageIndex before sending makes the callback clear the list and
		// store a fresh allCount.
		isClear = true;
		pageIndex = 1;
		try {
			params.put("newstypeid", newsTypeid);
			params.put("isrecommend", "1");
			params.put("pageindex", pageIndex);
			params.put("pagesize", pageSize);
			new GetNewsList().execute(CommonRequestUrl.GetDGNewslistService,
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取练习数据
	 * 
	 */
	private void getExerciseData() {

		JSONObject params = new JSONObject();
		try {
			new GetDGExerciseList().execute(CommonRequestUrl.GetDGExerciseService,
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取标签分组数据
	 * 
	 */
	private void getMarkData() {

		JSONObject params = new JSONObject();
		try {
			params.put("isrecommend", "1");// 判断是否为首页推荐新闻
			new GetDGNewsclassService().execute(CommonRequestUrl.GetDGNewsclassService,
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取下一页的数据
	 * 
	 */
	public void onLoadMoreData() {
		// The bar is hidden while a news request is in flight (onStart hides it) and once every
		// item is loaded, so this guard blocks duplicate requests and requests past the end.
		if (RlLoadClickMore.getVisibility() != View.VISIBLE) return;
		JSONObject params = new JSONObject();
		isClear = false;
		// Incremented before sending; the GetNewsList callback undoes it if the page is not
		// loaded.
		pageIndex++;
		try {
			params.put("newstypeid", newsTypeid);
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

	private PopupWindow getSearchPopupWindow(final Context context) {
		View popupView = mInflater.inflate(R.layout.popupwindow_search, null);
		// The fourth argument makes the popup focusable so the EditText can take keyboard input.
		final PopupWindow SearchPopupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		final EditText etSearchContent = (EditText) popupView
				.findViewById(R.id.etSearchContent);

		SearchPopupWindow.setOutsideTouchable(true);
		SearchPopupWindow.setTouchable(true);
		// An empty drawable background lets outside touches reach the popup so it can be
		// dismissed.
		SearchPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		SearchPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		SearchPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		InputTools.KeyBoard(etSearchContent, "open");
		// Touches outside the popup dismiss it and are consumed; all other touches pass through.
		SearchPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean consumed = false;
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					SearchPopupWindow.dismiss();
					consumed = true;
				}
				return consumed;
			}
		});

		popupView.findViewById(R.id.btnSend).setOnClickListener(
				new View.OnClickListener() {
					/**
					 * 获取输入框的内容
					 */
					@Override
					public void onClick(View v) {
						// 验证输入
						if (!ViewTools.validateDataIsNull(context,
								etSearchContent, "搜索关键字")) {
							// Runs only when validateDataIsNull returns false for the field
							// labelled "搜索关键字"; the raw text is passed as the search keyword.
							JumpTools.JumpToSearch(aContext, etSearchContent.getText().toString());
							SearchPopupWindow.dismiss();
						}
					}
				});
		return SearchPopupWindow;
	}
	
	/**
	 * 获取练习列表
	 */
	private class GetDGExerciseList extends BaseRequestPost {

		public GetDGExerciseList() {
			super(mHttpUtils, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					// Only this callback ends the pull indicator, so the spinner stops when the
					// exercise response arrives, whatever state the other two requests are in.
					pull_refresh_scrollview.onRefreshComplete();
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {// 数据获取成功

								// Replaces the list and adapter wholesale; any result other than
								// "1" leaves the grid unchanged without a message.
								exerciseList = UtilTools
										.getListFromJSONArray(
												jsonObject.getJSONArray("list"),
												new ExerciseBean(),
												ExerciseBean.class);

								exerciseAdapter=new ExerciseAdapter(aContext, exerciseList);
								exerciseGridView.setAdapter(exerciseAdapter);
								exerciseAdapter.notifyDataSetChanged();
				
							} 
						}
					} catch (Exception e) {
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					pull_refresh_scrollview.onRefreshComplete();
					ViewTools.showShortToast(aContext, "网络出错");
				}
			});
		}
	}

	/**
	 * 标签列表
	 */
	private class GetDGNewsclassService extends BaseRequestPost {

		public GetDGNewsclassService() {
			super(mHttpUtils, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
				
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// Result "1" replaces the labels, "2" shows the server's message, "3"
							// shows a fixed server-error text, and any other value is ignored.
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {// 数据获取成功

								markList = UtilTools.getListFromJSONArray(
										jsonObject.getJSONArray("list"),
										new LabelBean(), LabelBean.class);
								markAdapter = new MarkAdapter(aContext, markList);
								markGridView.setAdapter(markAdapter);
								markAdapter.notifyDataSetChanged();

							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {// 获取数据失败
								ViewTools.showShortToast(aContext,
										jsonObject.getString("message"));

							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("3")) {// 程序出错
								ViewTools.showShortToast(aContext, "服务器错误");
							}
						}
					} catch (Exception e) {
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ViewTools.showShortToast(aContext, "网络错误" + msg);
				}
			});
		}
	}

	/**
	 * 新闻列表
	 */
	private class GetNewsList extends BaseRequestPost {

		public GetNewsList() {
			super(mHttpUtils, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					// Hiding the tap bar here makes onLoadMoreData a no-op until this response is
					// handled.
					RlLoadingMore.setVisibility(View.VISIBLE);
					RlLoadClickMore.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					// Reset first so every outcome ends with the spinner hidden; a later branch
					// may still hide the bar.
					RlLoadingMore.setVisibility(View.GONE);
					RlLoadClickMore.setVisibility(View.VISIBLE);
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {// 数据获取成功
								// A refresh clears the old items and captures allcount; a
								// load-more page is appended to the end.
								if (isClear) {
									newsList.clear();// 注销原来的data
																	// 刷新功能需要此操作
									allCount = jsonObject.getInt("allcount");
								}
								newsList.addAll(UtilTools.getListFromJSONArray(
										jsonObject.getJSONArray("list"),
										new NNewsBean(), NNewsBean.class));
								hotPaperAdapter.notifyDataSetChanged();
								// Example: allcount 40 and pages of 21 give 21 items after the
								// first page, so the bar stays; after the second page 40 > 40
								// fails and the bar is hidden.
								if (jsonObject.getInt("allcount") > newsList.size()) {// 如果总数比listData大
									RlLoadingMore.setVisibility(View.GONE);
									RlLoadClickMore.setVisibility(View.VISIBLE);

								} else {
									RlLoadingMore.setVisibility(View.GONE);
									RlLoadClickMore.setVisibility(View.GONE);
								}
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {// 数据获取失败
								// A failed page rolls pageIndex back so the next tap requests the
								// same page again.
								if (pageIndex > 1) {
									pageIndex--;
								}
								ViewTools.showShortToast(aContext,
										UtilTools.getJSONString("message",
												jsonObject));
							} else if (pageIndex > 1) {
								// Any other result loads nothing either.
								pageIndex--;
							}
						} else {
							// A null body loads nothing, so the page number is rolled back as
							// well.
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
					} catch (Exception e) {
						if (pageIndex > 1) {
							pageIndex--;
						}
						ViewTools.showShortToast(aContext, "获取数据失败");
						// After a parse error the bar is shown again so the user can retry.
						RlLoadClickMore.setVisibility(View.VISIBLE);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ViewTools.showShortToast(aContext, "网络出错");
					if (pageIndex > 1) {
						pageIndex--;
					}
					RlLoadingMore.setVisibility(View.GONE);
					RlLoadClickMore.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * 资讯列表
	 */
	public class HotPaperAdapter extends BaseAdapter {

		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions optionslist;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		private Activity mContext;
		private List<BaseBean> list;

		/**
		 * Keeps the given list by reference, so changes to newsList followed by
		 * notifyDataSetChanged show up here.
		 */
		public HotPaperAdapter(Activity mContext, List<BaseBean> list) {
			super();
			this.mContext = mContext;
			this.list = list;
			initData();
		}

		private void initData() {
	
			// loading图片的大小200*200
			optionslist = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_load_tran_200x200)
					.showImageForEmptyUri(R.drawable.image_load_tran_200x200)
					.showImageOnFail(R.drawable.image_load_tran_200x200)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean; getView reads the list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_fragmentsecond, null, false);
			   holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
				
				// Three square cells per row: with a 1080-pixel screen each side is 1080/3-4 =
				// 356, and the 2-pixel margins on each side bring the cell back to 360.
				int width = mContext.getWindowManager().getDefaultDisplay().getWidth()/3-4;
				int height = mContext.getWindowManager().getDefaultDisplay().getWidth()/3-4;
				RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(width, height);
				lparams.setMargins(2, 2, 2, 2);
				lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
				holder.ivPic.setLayoutParams(lparams);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (list != null && list.size() > 0) {
				final NNewsBean bean = (NNewsBean) list.get(position);
				
				// The stored picture list is split on "{$}" and only the first piece is shown.
				List<String> picurl= NStringTools.nSplit(bean.getListpicurl(), "{$}");
				if(picurl!=null && picurl.size()>0)
				{
					imageLoader.displayImage(picurl.get(0),
							holder.ivPic, optionslist);
				}
				else
				{
					// A null URI shows the empty-URI placeholder and replaces any picture left on
					// a recycled view.
					imageLoader.displayImage(null,
							holder.ivPic, optionslist);
				}
							
				
				// Set on every bind so a recycled view opens the bean it currently shows.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Passes the item's user id and item id as strings.
						JumpTools.JumpToShowUserInfo(mContext, bean.getUserid().toString(), bean.getId().toString());
					}
				});
			}
			return convertView;
		}

		/**
		 * Caches the picture view so recycled rows skip findViewById and the resize.
		 */
		private class ViewHolder {
			private ImageView ivPic;
		}
	}
	
}
