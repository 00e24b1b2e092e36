package com.ixberix.cnwest.all.fragmentitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvetix.android.common.util.DateHelper;
import cn.velvetix.android.common.util.UtilLog;
import cn.velvetix.android.common.view.CircleImageView;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.BaseFragment;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.MessageBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.JumpTools;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.dingge.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息
 */

@SuppressLint("ValidFragment")
public class FragmentMessageItem extends BaseFragment {
	private static final String TAG = "FragmentMessageItem";
	public static final String ARG_OBJECT = "object";

	private PullToRefreshListView mPullRefreshListView;
	private ListView messageListView;

	private RelativeLayout reLayoutLoading;
	private RelativeLayout reLayoutReload;

	private List<BaseBean> messageList; // 适配器数据源
	private MessageAdapter messageAdapter;
	private int pageIndex = 1; // 请求页数
	private boolean isClear = false;

	private static final int VIEW_STATE_NOMARL = 0;
	private static final int VIEW_STATE_RELOAD = 1;
	private static final int VIEW_STATE_LOADING_LAUNCH = 2;
	private static final int VIEW_STATE_LOADING_USUAL = 3;

	private static final String MYMESSAGE = "MYMESSAGE";
	DisplayImageOptions imageOptions;

	private boolean showPic = true;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected View initView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The view is built in onCreateView, so this base hook returns nothing.
		return null;
	}

	@Override
	protected void initViewVisible() {

	}

	public static FragmentMessageItem newInstance() {
		return new FragmentMessageItem();
	}

	@Override
	protected void LoadData() {
	}

	@Override
	public void initData() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_list_news, container, false);
		reLayoutReload = (RelativeLayout) rootView
				.findViewById(R.id.reLayoutReload);
		reLayoutLoading = (RelativeLayout) rootView
				.findViewById(R.id.reLayoutLoading);
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		messageListView = mPullRefreshListView.getRefreshableView();
		messageListView.setFadingEdgeLength(0);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This must be built before the adapter exists, because getView passes it to every
		// displayImage call. RGB_565 uses 2 bytes per pixel instead of 4.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_header)
				.showImageForEmptyUri(R.drawable.image_load_header)
				.showImageOnFail(R.drawable.image_load_header)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The spinner is shown first, because the request's onStart only hides the reload panel.
		reLayoutReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reLayoutLoading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The pull-to-refresh header occupies row 0 of the list, so the clicked
						// row maps to messageList at position - 1. Marking the bean read does not
						// notify the adapter, so its unread dot changes only when the row is bound
						// again.
						JumpTools.JumpToSendMessage(aContext, BaseApplication
								.getLoginUserBean().getUserid().toString(),
								((MessageBean) messageList.get(position - 1))
										.getUserId(),
								((MessageBean) messageList.get(position - 1))
										.getNickname());
						((MessageBean) messageList.get(position - 1))
								.setIsread("1");
					}
				});
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The file name and the key are the same string. "从未刷新" is returned when no
				// refresh has ever succeeded. The label is re-read on each touch so the elapsed
				// time is current when a pull starts. Returning false lets the list still receive
				// the touch.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(
						aContext, CommonData.SPREFRESHTIME + MYMESSAGE,
						CommonData.SPREFRESHTIME + MYMESSAGE, "从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime,
										"前"));
				return false;
			}
		});
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onRefreshData();
						// This assumes the host activity's layout contains rlShowNumberme.
						getActivity().findViewById(R.id.rlShowNumberme).setVisibility(View.GONE);
					}
				});
		// The adapter holds this same list instance, so clear() and addAll() followed by
		// notifyDataSetChanged() update the rows directly.
		messageList = new ArrayList<BaseBean>();
		messageAdapter = new MessageAdapter(aContext, messageList);
		messageListView.setAdapter(messageAdapter);
		setLoadViewState(VIEW_STATE_LOADING_LAUNCH);

		onRefreshData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/*
	 * 刷新数据
	 */
	public void onRefreshData() {
		isClear = true;
		JSONObject params = new JSONObject();
		try {
			params.put("userid", BaseApplication.getLoginUserBean().getUserid());
			new GetDGAllMessageService().execute(
					CommonRequestUrl.GetDGAllMessageService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置视图加载状态
	 */
	private void setLoadViewState(int viewState) {
		switch (viewState) {
		case VIEW_STATE_RELOAD:
			reLayoutReload.setVisibility(View.VISIBLE);
			reLayoutLoading.setVisibility(View.GONE);
			break;
		case VIEW_STATE_NOMARL:
			reLayoutReload.setVisibility(View.GONE);
			reLayoutLoading.setVisibility(View.GONE);
			break;
		case VIEW_STATE_LOADING_LAUNCH:
			reLayoutReload.setVisibility(View.GONE);
			reLayoutLoading.setVisibility(View.VISIBLE);
			break;
		// The loading layout is left as it is, so the spinner shown at launch stays until a
		// response sets another state.
		case VIEW_STATE_LOADING_USUAL:
			reLayoutReload.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取所有消息
	 */
	private class GetDGAllMessageService extends BaseRequestPost {

		public GetDGAllMessageService() {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					setLoadViewState(VIEW_STATE_LOADING_USUAL);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The refresh indicator and the view state are reset before parsing, so they
					// end even if the response is malformed.
					mPullRefreshListView.onRefreshComplete();
					setLoadViewState(VIEW_STATE_NOMARL);
					try {
						if (responseInfo.result != null) {
							UtilLog.d(TAG, responseInfo.result);
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								// Old rows are dropped only after a result of "1", so a failed
								// refresh leaves the previous rows on screen. The saved time is
								// what the pull label reads later.
								if (isClear) {
									messageList.clear();
									UtilTools.setStringSharedPreferences(
											aContext,
											CommonData.SPREFRESHTIME
													+ MYMESSAGE,
											CommonData.SPREFRESHTIME
													+ MYMESSAGE,
											DateHelper.getNow());
								}
								// 有值
								if (jsonObject.has("list")) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("list");
									messageList.addAll(UtilTools
											.getListFromJSONArray(jsonArray,
													new MessageBean(),
													MessageBean.class));
								}
								messageAdapter.notifyDataSetChanged();
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext, jsonObject.getString("message"));
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("3")) {
								setLoadViewState(VIEW_STATE_RELOAD);
								ViewTools.showShortToast(aContext,
										"服务器错误");
							}
						} else {
							if (pageIndex > 1)
								pageIndex--;
						}
					} catch (Exception e) {
						if (pageIndex > 1)
							pageIndex--;
						// With fewer than two rows the reload panel is shown, so the screen is not
						// left empty.
						if (messageList.size() > 1) {
							reLayoutReload.setVisibility(View.GONE);
						} else {
							reLayoutReload.setVisibility(View.VISIBLE);
						}
						ViewTools.showShortToast(aContext,
								"获取数据失败");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					mPullRefreshListView.onRefreshComplete();
					// pageIndex never drops below 1.
					if (pageIndex > 1)
						pageIndex--;
					// Existing rows stay visible. Only a list with fewer than two rows falls back
					// to the reload panel.
					if (messageList.size() > 1) {
						setLoadViewState(VIEW_STATE_NOMARL);
					} else {
						setLoadViewState(VIEW_STATE_RELOAD);
					}
					ViewTools.showShortToast(aContext,
							"获取数据失败");
				}
			});
		}

	}

	public class MessageAdapter extends BaseAdapter {
		private List<BaseBean> list;
		private Context context;

		public MessageAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}

		private class ViewHolder {
			CircleImageView userFacePic;
			CircleImageView is_read;
			TextView nickName;
			TextView messageShort;
			TextView tvCreatetime;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// This returns the index, not the bean, so click handlers read messageList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_allmessages_list, null);
				holder.userFacePic = (CircleImageView) convertView
						.findViewById(R.id.userFacePic);
				holder.is_read = (CircleImageView) convertView
						.findViewById(R.id.is_read);
				holder.nickName = (TextView) convertView
						.findViewById(R.id.nickName);
				holder.messageShort = (TextView) convertView
						.findViewById(R.id.messageShort);
				holder.tvCreatetime = (TextView) convertView
						.findViewById(R.id.tvCreatetime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MessageBean bean = (MessageBean) list.get(position);

			imageLoader.displayImage(bean.getFacepicurl(),
					holder.userFacePic, imageOptions);
			// "0" 表示未读
			if (bean.getIsread() != null
					&& bean.getIsread().equals("0")) {
				holder.is_read.setVisibility(View.VISIBLE);
			} else {
				holder.is_read.setVisibility(View.GONE);
			}
			holder.nickName.setText(bean.getNickname());

			holder.messageShort.setText(bean.getMessage());
			holder.tvCreatetime.setText(formatTime(bean.getCreatetime()));

			// This is bound again on every getView so that a recycled row opens the conversation
			// for its current item. The position here is the adapter index, which has no header
			// offset.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					holder.is_read.setVisibility(View.GONE);
					JumpTools.JumpToSendMessage(aContext, BaseApplication
							.getLoginUserBean().getUserid().toString(),
							((MessageBean) messageList.get(position)).getUserId(),
							((MessageBean) messageList.get(position)).getNickname());
					((MessageBean) messageList.get(position)).setIsread("1");
				}
			});
			return convertView;

		}
	}

	/**
	 * Converts "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm", dropping the year and the seconds. A null
	 * or unparsable value yields an empty string.
	 */
	private static String formatTime(String time) {
		String str = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");
		try {
			Date date = sdf.parse(time);
			str = sdf2.format(date);
			return str;
		} catch (Exception e) {
			e.printStackTrace();
			return str;
		}
	}
}
