/*
 * Shows a paged list of entries whose action is support, share, comment, attention or add. The
 * list is filled by a POST request and grows through pull-to-refresh and load-more.
 * onActivityCreated wires the list listeners and starts the first load. onRefreshData and
 * onLoadMore build the same JSON body, differing only in the page number and the isClear flag, and
 * hand it to GetDGDynamicService. Its callback reads isClear and pageIndex, which it shares with
 * the fragment, to decide whether to replace or append rows and to roll the page back when a load
 * does not succeed; ActionAdapter renders each ActionBean row and routes avatar and text taps to
 * other screens.
 */
package com.ixberix.cnwest.all.fragmentitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvetix.android.common.util.DateHelper;
import cn.velvetix.android.common.view.CircleImageView;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.BaseFragment;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.ActionBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.JumpTools;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.dingge.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FragmentDynamicItem extends BaseFragment {
	public static final String ARG_OBJECT = "object";  
    DisplayImageOptions imageOptions;  
    private PullToRefreshListView mPullRefreshListView;
    private ListView actionListView;
	private RelativeLayout loadingFooter;
	private RelativeLayout reLayoutReload;
	private RelativeLayout reLayoutLoading;
	/**
	 * Rows shown by the list. The current adapter holds this same list object, so clear and addAll
	 * here change what it displays until a refresh swaps in a new list and a new adapter.
	 */
	private List<BaseBean> actionList;
	private ActionAdapter actionAdapter;
	// 控制当前页的索引
	private int pageIndex = 1;
	/**
	 * True for a refresh and false for a load-more. The success callback reads it to decide
	 * whether the list is emptied before the new page is applied.
	 */
	private boolean isClear = false;
	private boolean showPic = true;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private static final int VIEW_STATE_NOMARL = 0;
	private static final int VIEW_STATE_RELOAD = 1;
	private static final int VIEW_STATE_LOADING_LAUNCH = 2;
	private static final int VIEW_STATE_LOADING_USUAL = 3;
	private String objectshort;
	/**
	 * Suffix added to the refresh-time preference name and key, so this screen's last refresh time
	 * is stored apart from others that share the same prefix.
	 */
	private static final String MYMESSAGE = "MYMESSAGE";
	
	public static FragmentDynamicItem newInstance() {
		return new FragmentDynamicItem();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_list_news, container,
					false);
			reLayoutReload = (RelativeLayout) rootView
					.findViewById(R.id.reLayoutReload);
			reLayoutLoading = (RelativeLayout) rootView
					.findViewById(R.id.reLayoutLoading);
			mPullRefreshListView = (PullToRefreshListView) rootView
					.findViewById(R.id.pull_refresh_list);
			mPullRefreshListView.setShowIndicator(false);
			actionListView = mPullRefreshListView.getRefreshableView();
			actionListView.setFadingEdgeLength(0);

			// The footer is built in mode 2 and added before any adapter is set, which ListView on
			// older Android versions requires.
			loadingFooter = ViewTools.getMoreFooterView(aContext,
					2, loadingFooter);
			actionListView.addFooterView(loadingFooter);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化界面数据
		actionList = new ArrayList<BaseBean>();
		// 头像图片的显示设置
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						R.drawable.image_load_header)
				.showImageForEmptyUri(
						R.drawable.image_load_header)
				.showImageOnFail(R.drawable.image_load_header)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// 加载失败重新加载事件.
		reLayoutReload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the loading overlay by hand before refreshing, because the request's
				// onStart only hides the reload layout and never shows the loading one.
				reLayoutLoading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});
		

		loadingFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadMore();
			}
		});

		// 设置onItem点击事件
		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {
			// Row taps do nothing; navigation happens through the avatar and text listeners set in
			// ActionAdapter.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		// 如果用户点击在listview空白地方，则显示更新列表上次更新时间
		mPullRefreshListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When nothing has been saved yet, the default text is handed to DateHelper in
				// place of a time.
				String oldRefreshTime = UtilTools
						.getStringSharedPreferences(
								aContext,
								CommonData.SPREFRESHTIME
										+ FragmentDynamicItem.MYMESSAGE,
								CommonData.SPREFRESHTIME
										+ FragmentDynamicItem.MYMESSAGE,
								"从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime, "前"));
				// Returning false leaves the touch unconsumed, so scrolling and pulling still
				// work.
				return false;
			}
		});

		// 为mPullRefreshListView设置刷新事件
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onRefreshData();
				// Each pull also hides the rlShowNumberdy view in the host activity's layout.
				getActivity().findViewById(R.id.rlShowNumberdy).setVisibility(View.GONE);
			}
		});

		// 为mPullRefreshListView设置滑动到底部事件
		mPullRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						onLoadMore();
					}
				});
		// The launch state shows the loading overlay. The request's onStart does not hide it, so
		// it stays until the response arrives.
		setLoadViewState(VIEW_STATE_LOADING_LAUNCH);
		onRefreshData();
		
	}

	/** 刷新动态列表数据 */
	public void onRefreshData() {
		// isClear and pageIndex are reset before the request so the callback replaces the rows
		// with page 1.
		isClear = true;
		// 请求参数
		JSONObject jsonObject = new JSONObject();
		pageIndex = 1;
		try {
			jsonObject.put("pageindex", pageIndex);
			// Both requests ask for 20 items of type 2 for the logged-in user; only pageindex
			// differs between them.
			jsonObject.put("pagesize", 20);
			jsonObject.put("type", 2);
			jsonObject.put("userid", BaseApplication.getLoginUserBean().getUserid());
			// 获得请求地址
			new GetDGDynamicService().execute(
					CommonRequestUrl.GetDGActionService, jsonObject);
		} catch (Exception e) {
			// If building the body throws, nothing is sent and the loading views stay as they
			// were.
			e.printStackTrace();
		}
	}

	public void onLoadMore() {
		// The footer's enabled state gates load-more, so a footer tap or reaching the last row
		// while it is disabled does nothing.
		if (!loadingFooter.isEnabled()) return;
		isClear = false;
		// 请求参数
		JSONObject jsonObject = new JSONObject();
		try {
			// The page number moves forward before the request is sent. Every non-success path
			// (null result, result 2 or 3, parse exception, HTTP failure) steps it back, but never
			// below 1, so a failed load-more can be retried on the same page.
			pageIndex = pageIndex + 1;
			jsonObject.put("pageindex", pageIndex);
			jsonObject.put("pagesize", 20);
			jsonObject.put("type", 2);
			jsonObject.put("userid", BaseApplication.getLoginUserBean().getUserid());
			// 获得请求地址
			new GetDGDynamicService().execute(
					CommonRequestUrl.GetDGActionService, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 设置加载状态的布局样式 */
	private void setLoadViewState(int viewState) {

		// Only two layouts are toggled. NOMARL hides both, RELOAD shows just the reload layout,
		// and LOADING_LAUNCH shows just the loading layout. LOADING_USUAL hides the reload layout
		// and leaves the loading layout as it was, and unknown values change nothing.
		switch (viewState) {
		/** 数据加载完毕的布局样式 */
		case VIEW_STATE_NOMARL:
			reLayoutReload.setVisibility(View.GONE);
			reLayoutLoading.setVisibility(View.GONE);
			break;
		/** 网络错误加重载布局样式 */
		case VIEW_STATE_RELOAD:
			reLayoutReload.setVisibility(View.VISIBLE);
			reLayoutLoading.setVisibility(View.GONE);
			break;
		/** 点击底部加载更多和首次进入加载更多的布局样式 */
		case VIEW_STATE_LOADING_LAUNCH:
			reLayoutReload.setVisibility(View.GONE);
			reLayoutLoading.setVisibility(View.VISIBLE);
			break;
		/** 手动拉刷新加载的布局样式 */
		case VIEW_STATE_LOADING_USUAL:
			reLayoutReload.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/** 刷新列表数据,post方式 */
	private class GetDGDynamicService extends BaseRequestPost {
		public GetDGDynamicService() {
			// Every request goes through mHttpUtils with one callback that updates the list, the
			// footer and pageIndex; execute receives the service URL and the JSON body.
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					// While the request runs, the reload layout is hidden and the footer is
					// switched to mode 1.
					setLoadViewState(VIEW_STATE_LOADING_USUAL);
					ViewTools.getMoreFooterView(aContext,
							1, loadingFooter);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Pulldown to refresh is complete.
					mPullRefreshListView.onRefreshComplete();
					// Loading views are reset and the footer is returned to mode 2 before parsing,
					// so every result code starts from that state.
					setLoadViewState(VIEW_STATE_NOMARL);
					ViewTools.getMoreFooterView(aContext,
							2, loadingFooter);
					try {
						if (responseInfo.result != null) {
							// 获得返回的json对象
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								// On a refresh the list is cleared in place. The adapter still
								// holds it, so its rows vanish on the next notify.
								if (isClear) {
									actionList.clear();
								}
								// 数据加载完毕后
								if (actionList == null
										|| actionList.size() == 0) {
									// An empty list and a response with no "list" key returns
									// here. The footer has already been reset, the rows a refresh
									// cleared are taken off the screen, and the refresh time is not
									// recorded.
									if (!jsonObject
											.has("list")) {
										if (actionAdapter != null) {
											actionAdapter.notifyDataSetChanged();
										}
										return;
									}
									// An empty list, whether from a refresh or from a load-more
									// with no rows held, is replaced by a new list and a new
									// adapter rather than appended to.
									actionList = UtilTools
											.getListFromJSONArray(
													jsonObject.getJSONArray("list"),
													new ActionBean(),
													ActionBean.class);
									// 把设置为自定义的adapter
									actionAdapter = new ActionAdapter(
											aContext,
											actionList);
									actionListView.setAdapter(actionAdapter);
									// 将当前刷新时间记录起来
									UtilTools
											.setStringSharedPreferences(
													aContext,
													CommonData.SPREFRESHTIME
													+ FragmentDynamicItem.MYMESSAGE,
													CommonData.SPREFRESHTIME
													+ FragmentDynamicItem.MYMESSAGE,
													DateHelper.getNow());
								} else {
									// The list is non-empty only after an adapter has been made
									// for it, so appending here and notifying below updates the
									// rows on screen.
									actionList.addAll(UtilTools
											.getListFromJSONArray(
													jsonObject.getJSONArray("list"),
													new ActionBean(),
													ActionBean.class));
								}
								actionAdapter.notifyDataSetChanged();
								// Footer mode 2 is kept while allcount exceeds the rows held,
								// otherwise mode 4 is set. For example, with allcount 45, two
								// pages leave 40 rows and keep mode 2, and a third page of 5 makes
								// 45 rows and sets mode 4.
								if (jsonObject
										.getInt("allcount") > actionList
										.size()) {
									ViewTools.getMoreFooterView(
											aContext,
											2,
											loadingFooter);
								} else {
									ViewTools
											.getMoreFooterView(
													aContext,
													4,
													loadingFooter);
								}
							} else if (UtilTools.getJSONString(
									"result", jsonObject).equals("2")) {
								// 数据已经加载完毕
								if (pageIndex > 1) {
									pageIndex = pageIndex - 1;
								}
								// Result 2 shows the server's own message text and sets footer
								// mode 4.
								ViewTools.showShortToast(aContext,
										jsonObject.getString("message"));
								ViewTools
										.getMoreFooterView(
												aContext,
												4,
												loadingFooter);
							} else if (UtilTools.getJSONString(
									"result", jsonObject).equals("3")) {
								// 显示重新加载布局
								if (pageIndex > 1) {
									pageIndex = pageIndex - 1;
								}
								// Result 3 shows the reload layout and a fixed toast. Any other
								// result value changes nothing after the reset above.
								setLoadViewState(VIEW_STATE_RELOAD);
								ViewTools.showShortToast(aContext,
										"服务器错误");
							}
						} else {
							// A null body only steps the page back and leaves the rows untouched.
							if (pageIndex > 1) {
								pageIndex = pageIndex - 1;
							}
						}
					} catch (Exception e) {
						// A parse failure on page 1 shows the reload layout, since there is no
						// earlier page to fall back on. On later pages it hides the layout and
						// steps the page back.
						if (pageIndex > 1) {
							reLayoutReload.setVisibility(View.GONE);
							pageIndex = pageIndex - 1;
						} else {
							reLayoutReload.setVisibility(View.VISIBLE);
						}
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Pulldown to refresh is complete.
					mPullRefreshListView.onRefreshComplete();
					if (pageIndex > 1) {
						pageIndex = pageIndex - 1;
					}
					// With more than one row still held the list stays visible; with one row or
					// none the reload layout is shown instead.
					if (actionList.size() > 1) {
						reLayoutReload.setVisibility(View.GONE);
						setLoadViewState(VIEW_STATE_NOMARL);
					} else {
						reLayoutReload.setVisibility(View.VISIBLE);
						setLoadViewState(VIEW_STATE_RELOAD);
					}
					// The loading overlay is hidden and the footer returned to mode 2 in both
					// cases.
					reLayoutLoading.setVisibility(View.GONE);
					// 把底部设置为加载更多
					ViewTools.getMoreFooterView(aContext,
							2, loadingFooter);
					ViewTools.showShortToast(aContext, "获取数据失败");
				}
			});
		}
		
	}
	/**
	 * Binds ActionBean rows to item_somewithme_list views, reusing each row's ViewHolder through
	 * the view tag.
	 */
	public class ActionAdapter extends BaseAdapter {
		private Context context;
		/** 缓存数据列表 */
		private List<BaseBean> list;

		public ActionAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}


		@Override
		public int getCount() {
			// Counts the list it was given, which is the fragment's actionList until a refresh
			// creates a new adapter.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the bean, so code that needs a row's data
			// reads the list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated and their children looked up only when no recycled view is given;
			// the holder stored in the tag saves the repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_somewithme_list, null);

				/** 用户头像 */
				holder.userFacePic = (CircleImageView) convertView
						.findViewById(R.id.userFacePic);
				
				/** 用户昵称 */
				holder.tvNickName = (TextView) convertView
						.findViewById(R.id.nickName);

				// 动态的内容
				holder.tvObjectshort = (TextView) convertView
						.findViewById(R.id.objectshort);

				/** 创建时间 */
				holder.tvCreatetime = (TextView) convertView
						.findViewById(R.id.tvCreatetime);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			// Every row is cast to ActionBean, which is the class getListFromJSONArray is asked to
			// build.
			ActionBean bean = (ActionBean) list.get(position);
			
			// 发布者
			imageLoader.displayImage(bean.getFacepicurl(),
					holder.userFacePic, imageOptions);
			holder.tvNickName.setText(bean.getNickname());
			
			// 动态的时间
			holder.tvCreatetime.setText(bean.getCreatetime().substring(5,16));
			
			// objectshort is a fragment field. An action outside these five shows no text.
			if(bean.getAction().equals("support"))
				objectshort = "称赞了 "+bean.getNewstitle();
			else if (bean.getAction().equals("share")) 
				objectshort = "分享了 "+bean.getNewstitle();
			else if (bean.getAction().equals("comment")) 
				objectshort = "评论了 "+bean.getNewstitle();
			else if (bean.getAction().equals("attention")) 
				objectshort = "关注了 "+bean.getToname();
			else if (bean.getAction().equals("add")) 
				objectshort = "发布了 "+bean.getNewstitle();
			else
				objectshort = "";
			// The first Math.min(3, length) characters are drawn in black. Each prefix is two
			// characters plus a space, so the verb and its space are coloured, and an empty string
			// gets a zero-length span.
			SpannableStringBuilder ssbbefore = new SpannableStringBuilder(objectshort);
			ForegroundColorSpan fcsTips = new ForegroundColorSpan(Color.BLACK);
			ssbbefore.setSpan(fcsTips, 0, Math.min(3, objectshort.length()), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.tvObjectshort.setText(ssbbefore);
			
			// 给用户头像添加点击事件
			holder.userFacePic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Listeners are set again on every bind because views are recycled. Each one
					// reads the row at the captured position when tapped.
					if (((ActionBean) list.get(position)).getUserid() != null) {
						// 根据用户id跳转到用户详细信息页面
						JumpTools.JumpToShowUserInfo(aContext, ((ActionBean) list
								.get(position)).getUserid());
					}
				}
			});

			holder.tvObjectshort.setOnClickListener(new OnClickListener() {

				// Both branches pass toid and newsid, and a null newsid is what selects the user
				// page.
				@Override
				public void onClick(View arg0) {
					if(((ActionBean) list.get(position)).getNewsid() == null)//是关注，跳转到关注人的页面
					JumpTools.JumpToShowUserInfo(aContext, ((ActionBean) list
							.get(position)).getToid(),((ActionBean) list
							.get(position)).getNewsid());
					else//跳转到新闻详情
					JumpTools.JumpToShowArticleList(aContext,((ActionBean) list
								.get(position)).getToid(),((ActionBean) list
								.get(position)).getNewsid());
				}
			});
			return convertView;
		}

		private class ViewHolder {
			public CircleImageView userFacePic;// 用户图片
			public TextView tvNickName;// 用户名称
			public TextView tvObjectshort;// 内容
			public TextView tvCreatetime;// 创建时间
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * Returns null; this fragment builds its layout in onCreateView instead.
	 */
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}


	@Override
	protected void initViewVisible() {
		
	}


	/**
	 * Left empty, since loading starts from onActivityCreated through onRefreshData.
	 */
	@Override
	protected void LoadData() {
		
	}


	@Override
	public void initData() {
		
	}

}
