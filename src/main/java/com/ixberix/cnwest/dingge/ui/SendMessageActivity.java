/*
 * Shows a paged chat thread between the user named in the intent extras and one other party, and
 * posts new messages to it. initData reads the ids and nickname, initView builds the views, and
 * onCreate loads the first page through GetDGMessageService; each pull-down then asks for the next
 * page, which is appended to messageList. MessageAdapter reads messageList back to front, so index
 * 0 is the bottom row, which is where onSendMessageSuccess puts each message that
 * AddDGMessageService reports as accepted. A broadcast handled by RefreshReceiver resets paging
 * and replaces the list with a fresh first page. The conversation id in shared preferences and the
 * receiver registration last only while the screen is open.
 */
package com.ixberix.cnwest.dingge.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvetix.android.common.util.DateHelper;
import cn.velvetix.android.common.view.CircleImageView;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.LoginUserBean;
import com.ixberix.cnwest.bean.MessageBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.CommonStaticData;
import com.ixberix.cnwest.common.JumpTools;
import com.ixberix.cnwest.tools.NStringTools;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.cnwest.view.AnimateFirstDisplayListener;
import com.ixberix.dingge.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SendMessageActivity extends BaseActivity {
	private Button btnLeft, btnSend;
	private TextView tvCenterTitle;
	private ListView mListView;
	private EditText etMessage;
	/**
	 * The adapter holds this same list instance, so every add or clear here must be followed by
	 * notifyDataSetChanged.
	 */
	private List<BaseBean> messageList;
	private MessageAdapter messageAdapter;
	private RelativeLayout reLayoutLoading, reLayoutReload;
	private PullToRefreshListView mPullRefreshListView;
	private ProgressDialog progressDialog;
	private DisplayImageOptions imageoptions;
	private final String TOMESSAGE = "TOMESSAGE";
	RefreshReceiver receiver;
	/**
	 * Next server page to request; starts at 1, advances by one after each page that is added, and
	 * goes back to 1 through RefreshReceiver or when isClear is handled.
	 */
	private int pageIndex = 1;
	private final static int VIEW_STATE_NOMARL = 0;
	private final static int VIEW_STATE_RELOAD = 1;
	private final static int VIEW_STATE_LOADING_LAUNCH = 2;
	private final static int VIEW_STATE_LOADING_USUAL = 3;
	/**
	 * Set by RefreshReceiver so the next successful load empties messageList before adding the
	 * page; cleared again once that happens.
	 */
	private boolean isClear = false;
	private String userid = null, toid = null, nickname = null,
			userFaceUrl = null;
	/**
	 * Read from the intent extra in initData; when false, onCreate shows the screen without a
	 * first load.
	 */
	private boolean isLaunchRefresh = true;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView sets the mode again; setSoftInputMode replaces the whole mode each time, so the
		// last call wins.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		messageList = new ArrayList<BaseBean>();
		messageAdapter = new MessageAdapter(aContext, messageList);
		// mListView is assigned in initView, so it must already be set when this line runs.
		mListView.setAdapter(messageAdapter);
		// The first request's onStart only hides the reload layout, so this full loading layout
		// stays up until success or failure hides it.
		setLoadViewState(VIEW_STATE_LOADING_LAUNCH);
		if (isLaunchRefresh)
			onRefreshData();
		else
			setLoadViewState(VIEW_STATE_NOMARL);
		// Registered once per creation. Both exit paths, back key and left button, unregister it
		// before finishing; onDestroy does it for any other end.
		registRefreshBroadcastReceiver(aContext);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		Intent intent = getIntent();
		// userid, toid and nickname stay null when the extras are absent; onRefreshData sends
		// nothing while userid is null.
		userid = intent.getStringExtra(CommonData.INTENT_USER_ID);
		toid = intent.getStringExtra(CommonData.INTENT_TO_ID);
		nickname = intent.getStringExtra(CommonData.INTENT_NICKNAME);
		isLaunchRefresh = intent.getBooleanExtra("isLaunchRefresh", true);
		if (UtilTools.isLogin()) {
			LoginUserBean loginBean = BaseApplication.getLoginUserBean();
			if (loginBean != null) {
				// Becomes the avatar of messages this screen adds locally after a send.
				userFaceUrl = loginBean.getFacepicurl();
			}
		}
		// The conversation's toid is stored while this screen is open. Both exit paths and onDestroy
		// remove it.
		UtilTools.setMessageToidSharePrefrence(aContext, toid);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key finishes the screen here; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UtilTools.removeMessageToidSharePrefrence(aContext, toid);
			unregistRefreshBroadcastReceiver(aContext);
			aContext.finish();
		}
		return false;
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_sendmessage);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// This call replaces the mode set just above, leaving only the always-hidden state flag.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		btnLeft = (Button) this.findViewById(R.id.btnLeft);
		tvCenterTitle = (TextView) this.findViewById(R.id.tvCenterTitle);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilTools.removeMessageToidSharePrefrence(aContext, toid);
				unregistRefreshBroadcastReceiver(aContext);
				aContext.finish();
			}
		});
		tvCenterTitle.setVisibility(View.VISIBLE);
		// Names shorter than 9 characters show whole; longer ones keep the first 9 plus an
		// ellipsis, so a 12-character name shows 9 characters and '...'. A name of exactly 9 also
		// gets the ellipsis.
		if (nickname != null && nickname.length() < 9)
			tvCenterTitle.setText(nickname);
		else if (nickname != null) {
			nickname = nickname.substring(0, 9) + "...";
			tvCenterTitle.setText(nickname);
		}
		etMessage = (EditText) this.findViewById(R.id.etMessage);
		btnSend = (Button) this.findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// validateDataIsNull returns true and shows a toast for an empty field, so only
				// non-empty text is sent.
				if (!validateDataIsNull(etMessage, "消息")) {
					sendMessage(etMessage.getText().toString());
				}
			}
		});
		etMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListView.setSelection(mListView.getBottom());
			}
		});
		reLayoutReload = (RelativeLayout) this.findViewById(R.id.rlreload);
		reLayoutLoading = (RelativeLayout) this.findViewById(R.id.rlloading);
		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		mListView = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Resets the pull labels on every touch; returning false lets the list still
				// handle the touch.
				mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
						"放开加载历史消息");
				mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(
						"下拉加载历史消息");
				return false;
			}
		});

		reLayoutReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the reload layout shows the spinner and retries the current pageIndex.
				reLayoutLoading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling down requests pageIndex, which after the first page is the next
						// page, appended by GetDGMessageService.
						onRefreshData();
					}
				});
		mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// hide the soft keyboard while the list scrolls
				View v = aContext.getWindow().peekDecorView();
				InputMethodManager inputmanger = (InputMethodManager) aContext
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Replaces the refresh listener set above with one that behaves the same.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onRefreshData();
					}
				});
		// The same placeholder shows while loading, for an empty URL and on failure; avatars are
		// cached in memory and on disc.
		imageoptions = new DisplayImageOptions.Builder().showImageOnLoading(
				R.drawable.image_load_header)
				.showImageForEmptyUri(R.drawable.image_load_header)
				.showImageOnFail(R.drawable.image_load_header)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Builds the JSON body and starts the request; the list only changes later, in
	 * AddDGMessageService's callback.
	 */
	public void sendMessage(String message) {

		JSONObject params = new JSONObject();
		try {
			params.put("userid", userid);
			params.put("toid", toid);
			params.put("message", message);
			params.put("location", NStringTools.GetResultString(
					CommonStaticData.LOCATION_ADDRESS, ""));
			params.put("coordinate", NStringTools.GetResultString(
					CommonStaticData.LOCATION_COORDINATE, ""));
			new AddDGMessageService().execute(CommonRequestUrl.AddDGMessageService,params);
		} catch (Exception e) {
			// If building the body throws, the trace is printed and no request is sent.
			e.printStackTrace();
		}
	}

	/**
	 * Asks for one page of 20 messages at pageIndex; while userid is null nothing is sent and the
	 * loading layouts stay as they are.
	 */
	public void onRefreshData() {
		if (userid != null) {
			JSONObject params = new JSONObject();
			try {
				params.put("userid", userid);
				params.put("toid", toid);
				params.put("pageindex", pageIndex);
				params.put("pagesize", 20);
				new GetDGMessageService().execute(CommonRequestUrl.GetDGMessageService,params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// The request code below is used when opening UserCenterActivity from the user's own
			// avatar. A RESULT_OK from it also closes this screen.
			if (requestCode == CommonStaticData.REQ_USERCENTERACTIVITY_SIGNOUT) {
				aContext.finish();
			}
		}
	}

	/**
	 * LOADING_USUAL hides only the reload layout and leaves the loading layout as it was, so
	 * pull-down loads do not raise the full-screen spinner.
	 */
	private void setLoadViewState(int viewState) {
		switch (viewState) {
		case VIEW_STATE_NOMARL: {
			reLayoutReload.setVisibility(View.GONE);
			reLayoutLoading.setVisibility(View.GONE);
			break;
		}
		case VIEW_STATE_RELOAD: {
			reLayoutReload.setVisibility(View.VISIBLE);
			reLayoutLoading.setVisibility(View.GONE);
			break;
		}
		case VIEW_STATE_LOADING_LAUNCH: {
			reLayoutReload.setVisibility(View.GONE);
			reLayoutLoading.setVisibility(View.VISIBLE);
			break;
		}
		case VIEW_STATE_LOADING_USUAL: {
			reLayoutReload.setVisibility(View.GONE);
			break;
		}
		}
	}

	/**
	 * Runs only after the server accepts a send; the local copy takes its text from the field at
	 * this moment, then the field is cleared.
	 */
	private void onSendMessageSuccess() {
		MessageBean messageBean = new MessageBean();
		messageBean.setUserId(userid);
		messageBean.setToid(toid);
		messageBean.setNickname(nickname);
		messageBean.setMessage(etMessage.getText().toString());
		messageBean.setFacepicurl(userFaceUrl);
		messageBean.setCreatetime(DateHelper.getNow());
		// The adapter draws index 0 as the last row, so this becomes the bottom row and
		// setSelection(size - 1) scrolls to it.
		messageList.add(0, messageBean);
		messageAdapter.notifyDataSetChanged();
		etMessage.setText("");
		mListView.setSelection(messageList.size() - 1);
	}

	@Override
	protected void initViewVisible() {
	}

	@Override
	protected void LoadData() {
	}

	/**
	 * Returns true, shows a toast built from name and focuses the field when its text is empty.
	 */
	private boolean validateDataIsNull(EditText editText, String name) {
		boolean isNull = false;
		if (UtilTools.isNullOrEmpty(editText.getText().toString())) {
			ViewTools.showShortToast(aContext, name + "不能为空");
			isNull = true;
			editText.requestFocus();
		}
		return isNull;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the stored last message time means rows bound the next time the screen opens
		// start with no time to compare against.
		UtilTools.clearSharedPreferences(aContext,
				CommonData.SP_USERMESSAGETIME);
		UtilTools.removeMessageToidSharePrefrence(aContext, toid);
		// unregistRefreshBroadcastReceiver nulls receiver after unregistering, so when the back
		// key or left button already ran it, this call does nothing.
		unregistRefreshBroadcastReceiver(aContext);
	}

	/**
	 * Maps rows onto messageList back to front and picks one of two row layouts depending on
	 * whether a message's sender is userid.
	 */
	class MessageAdapter extends BaseAdapter {
		/**
		 * View type values must stay within 0 to getViewTypeCount() - 1, that is 0 and 1.
		 */
		final int TYPE_USER = 0;
		final int TYPE_TO = 1;

		private Activity context;
		private List<BaseBean> list;

		public MessageAdapter(Activity context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// the list holds the newest message first, rows show it last
			MessageBean messageBean = (MessageBean) list.get(list.size() - 1
					- position);
			// Both ids are trimmed before comparing, so surrounding spaces do not change the
			// layout chosen.
			if (messageBean.getUserId().trim().equals(userid.trim())) {
				return TYPE_USER;
			} else {
				return TYPE_TO;
			}
		}

		@Override
		public int getCount() {
			// A null or empty list gives 0 rows.
			return list != null && list.size() > 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderUser holderUser = null;
			ViewHolderTo holderTo = null;
			final MessageBean uBean, tBean;
			final int type = getItemViewType(position);
			// Views are recycled per view type, so a reused convertView carries the holder class
			// of this row's type.
			if (convertView == null) {
				switch (type) {
				case TYPE_USER:
					holderUser = new ViewHolderUser();
					convertView = mInflater.inflate(
							R.layout.item_message_user, null, false);
					holderUser.ivFacePic = (CircleImageView) convertView
							.findViewById(R.id.ivFacePic);
					holderUser.tvMessage = (TextView) convertView
							.findViewById(R.id.tvMessage);
					holderUser.tvTime = (TextView) convertView
							.findViewById(R.id.tvTime);
					convertView.setTag(holderUser);
					break;
				case TYPE_TO:
					holderTo = new ViewHolderTo();
					convertView = mInflater.inflate(R.layout.item_message_to,
							null, false);
					holderTo.ivFacePic = (CircleImageView) convertView
							.findViewById(R.id.ivFacePic);
					holderTo.tvMessage = (TextView) convertView
							.findViewById(R.id.tvMessage);
					holderTo.tvTime = (TextView) convertView
							.findViewById(R.id.tvTime);
					convertView.setTag(holderTo);
					break;
				}
			} else {
				switch (type) {
				case TYPE_USER:
					holderUser = (ViewHolderUser) convertView.getTag();
					break;
				case TYPE_TO:
					holderTo = (ViewHolderTo) convertView.getTag();
					break;
				}
			}
			// Each row's time label depends on binding order: oldtime is the time stored by
			// whichever row was bound just before, and each row then stores its own.
			if (list != null && list.size() > 0) {
				String oldtime = UtilTools.getStringSharedPreferences(aContext,
						CommonData.SP_USERMESSAGETIME, "messagetime", null);
				switch (type) {
				case TYPE_USER:
					// Same reversed index as getItemViewType: with 3 messages, position 0 shows
					// list index 2.
					uBean = (MessageBean) list.get(list.size() - 1 - position);
					imageLoader.displayImage(uBean.getFacepicurl(),
							holderUser.ivFacePic, imageoptions,
							animateFirstListener);
					holderUser.tvMessage.setText(uBean.getMessage());
					String newtime = uBean.getCreatetime();
					UtilTools.setStringSharedPreferences(aContext,CommonData.SP_USERMESSAGETIME, "messagetime", uBean.getCreatetime());
					holderUser.ivFacePic
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The user's own avatar opens UserCenterActivity for a result
									// handled in onActivityResult.
									Intent intent = new Intent(aContext,UserCenterActivity.class);
									intent.putExtra(CommonData.INTENT_USER_ID, uBean.getUserId());
									aContext.startActivityForResult(intent,CommonStaticData.REQ_USERCENTERACTIVITY_SIGNOUT);
								}
							});
					final SimpleDateFormat simple = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// The time shows only when more than two whole minutes separate this row from
					// the previously bound one.
					if (isMoreThanTwoMinutesApart(oldtime, newtime)) {
						holderUser.tvTime.setText(formatTime(uBean
								.getCreatetime()));
						holderUser.tvTime.setVisibility(View.VISIBLE);
					} else {
						holderUser.tvTime.setVisibility(View.GONE);
					}
					break;
				case TYPE_TO:
					tBean = (MessageBean) list.get(list.size() - 1 - position);
					imageLoader.displayImage(tBean.getFacepicurl(),
							holderTo.ivFacePic, imageoptions,
							animateFirstListener);
					holderTo.tvMessage.setText(tBean.getMessage());
					String newtime1 = tBean.getCreatetime();
					UtilTools.setStringSharedPreferences(aContext,CommonData.SP_USERMESSAGETIME, "messagetime", tBean.getCreatetime());
					holderTo.ivFacePic
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The other party's avatar opens their profile through
									// JumpTools.
									JumpTools.JumpToShowUserInfo(aContext,
											tBean.getUserId());
								}
							});
					if (isMoreThanTwoMinutesApart(oldtime, newtime1)) {
						holderTo.tvTime
								.setText(formatTime(tBean.getCreatetime()));
						holderTo.tvTime.setVisibility(View.VISIBLE);
					} else {
						holderTo.tvTime.setVisibility(View.GONE);
					}
					break;
				}
			}
			return convertView;
		}

		// true when the two times are more than two minutes apart
		private boolean isMoreThanTwoMinutesApart(String time1, String time2) {
			@SuppressLint("SimpleDateFormat")
			final SimpleDateFormat simple = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// dvalue stays 0 when either string is null or fails to parse, so the result is false
			// and the time stays hidden.
			long dvalue = 0;
			try {
				Date oldtime = simple.parse(time1);
				Date newtime = simple.parse(time2);
				dvalue = Math.abs(newtime.getTime() - oldtime.getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Whole minutes are compared after integer division: 150 s gives 2 and returns false,
			// 180 s gives 3 and returns true.
			if ((dvalue / (1000 * 60)) > 2)
				return true;
			else
				return false;
		}

		/**
		 * Caches a row's three views so reused rows skip findViewById.
		 */
		private class ViewHolderUser {
			CircleImageView ivFacePic = null;
			TextView tvMessage = null;
			TextView tvTime = null;
		}

		private class ViewHolderTo {
			CircleImageView ivFacePic = null;
			TextView tvMessage = null;
			TextView tvTime = null;
		}

	}

	@SuppressLint("SimpleDateFormat")
	private static String formatTime(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sfd = new SimpleDateFormat("MM-dd HH:mm");
		String datetime = "";
		try {
			// Reformatting to month, day, hour and minute and parsing that back drops the year and
			// seconds; only the remaining fields are read below.
			datetime = sfd.format(format.parse(time));
			Calendar cal = Calendar.getInstance();
			cal.setTime(sfd.parse(datetime));
			String show = "";
			// Period labels by hour: below 6, 6 to 10, 11 to 13, 14 to 18, then 19 and later.
			if (cal.get(Calendar.HOUR_OF_DAY) < 6) {
				show += "凌晨 ";
			} else if (cal.get(Calendar.HOUR_OF_DAY) < 11) {
				show += "上午 ";
			} else if (cal.get(Calendar.HOUR_OF_DAY) <= 13) {
				show += "中午 ";
			} else if (cal.get(Calendar.HOUR_OF_DAY) <= 18) {
				show += "下午 ";
			} else {
				show += "晚上 ";
			}
			// HOUR is the 12-hour value, with 12 kept at noon; 13:05 gets the 11-to-13 label
			// followed by 1 hour and 5 minutes, and minutes are not zero-padded.
			show += (cal.get(Calendar.HOUR_OF_DAY) == 12 ? 12 : cal.get(Calendar.HOUR)) + "时" + cal.get(Calendar.MINUTE)
					+ "分";
			// Calendar months start at 0, hence the + 1.
			datetime = cal.get(Calendar.MONTH) + 1 + "月"
					+ cal.get(Calendar.DAY_OF_MONTH) + "日 " + show;

		} catch (Exception e) {
			e.printStackTrace();
			try {
				return "";
			} catch (Exception e2) {
				return "";
			}
		}
		return datetime;
	}

	/**
	 * Loads one page of the thread and merges it into messageList; its callbacks also switch the
	 * loading and reload layouts.
	 */
	private class GetDGMessageService extends BaseRequestPost {
		public GetDGMessageService() {
			super(mHttpUtils, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					setLoadViewState(VIEW_STATE_LOADING_USUAL);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					setLoadViewState(VIEW_STATE_NOMARL);
					// The pull indicator stops before parsing, so it also ends when the body
					// cannot be parsed.
					mPullRefreshListView.onRefreshComplete();
					try {
						if (responseInfo != null) {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// result '1' is success, '2' carries a server message to toast, and
							// '3' is a server error that brings up the reload layout.
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								if (jsonObject.has("nickname")
										&& jsonObject.getString("nickname") != null) {
									// The nickname from the server replaces the title using the
									// same 9-character rule as initView.
									nickname = jsonObject.getString("nickname");
									if (nickname != null
											&& nickname.length() < 9)
										tvCenterTitle.setText(nickname);
									else if (nickname != null) {
										nickname = nickname.substring(0, 9)
												+ "...";
										tvCenterTitle.setText(nickname);
									}
								}
								// A page is added only while the server's allcount exceeds the
								// messages held; otherwise a toast reports no more history and
								// pageIndex does not advance.
								if(jsonObject.getInt("allcount") > messageList.size())
								{
									// After a broadcast the old list is dropped here, so the fresh
									// first page replaces it.
									if (isClear) {
										messageList.clear();
										pageIndex = 1;
										isClear = false;
									}
									// On an empty list the view scrolls to the last row, the
									// newest; later pages are added without moving the selection.
									if (messageList == null|| messageList.size() == 0) {
										messageList.addAll(UtilTools.getListFromJSONArray(
														jsonObject.getJSONArray("list"),
														new MessageBean(),MessageBean.class));
										messageAdapter.notifyDataSetChanged();

										mListView
												.setSelection(messageList.size() - 1);
									} else {
										messageList.addAll(UtilTools.getListFromJSONArray(
														jsonObject.getJSONArray("list"),
														new MessageBean(),MessageBean.class));
										messageAdapter.notifyDataSetChanged();
									}
									pageIndex++;
								}
								else
								{
									ViewTools.showShortToast(aContext, "没有历史消息了");
								}
								// With fewer than 3 messages the window is set to resize for the
								// keyboard again.
								if (messageList.size() < 3) {
									getWindow()
											.setSoftInputMode(
													WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
															| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
								}
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext,
										jsonObject.getString("message"));
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("3")) {
								setLoadViewState(VIEW_STATE_RELOAD);
								ViewTools.showShortToast(aContext, "服务器错误");
							}
						}
					} catch (Exception e) {
						// A parse error on the first page shows the reload layout; on later pages
						// the loaded messages stay visible.
						if (pageIndex > 1) {
							reLayoutReload.setVisibility(View.GONE);
						} else
							reLayoutReload.setVisibility(View.VISIBLE);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					mPullRefreshListView.onRefreshComplete();
					// On a network failure the reload layout shows only when one or no message is
					// held.
					if (messageList.size() > 1) {
						reLayoutReload.setVisibility(View.GONE);
						setLoadViewState(VIEW_STATE_NOMARL);
					} else {
						reLayoutReload.setVisibility(View.VISIBLE);
						setLoadViewState(VIEW_STATE_RELOAD);
					}
					reLayoutLoading.setVisibility(View.GONE);
					ViewTools.showShortToast(aContext, "网络错误");
				}
			});
		}
	}

	/**
	 * Posts one message; the progress dialog opens in onStart and is dismissed on both success and
	 * failure.
	 */
	private class AddDGMessageService extends BaseRequestPost {
		public AddDGMessageService() {
			super(mHttpUtils, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					progressDialog = ViewTools.showLoading(aContext, "消息发送中...");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progressDialog.dismiss();
					if (responseInfo != null) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								// Only result '1' adds the message locally; other results leave
								// the list and the field unchanged.
								onSendMessageSuccess();
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext,
										jsonObject.getString("message"));
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("3")) {
								ViewTools.showShortToast(aContext, "服务器错误");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					progressDialog.dismiss();
					ViewTools.showShortToast(aContext, "网络错误");
				}
			});
		}
	}

	/**
	 * Ignores its argument and does nothing.
	 */
	public void setKeyIsOpen(boolean flag) {
		return;
	}

	// 注册与注销一个广播
	private void registRefreshBroadcastReceiver(Context context) {
		// Each creation makes a new receiver listening for the 'android.intent.action.message'
		// action.
		receiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.message");
		context.registerReceiver(receiver, filter);
	}

	private void unregistRefreshBroadcastReceiver(Context context) {
		if (receiver != null)
			context.unregisterReceiver(receiver);
		// Nulling receiver makes later calls skip unregisterReceiver, which throws for a receiver
		// that is not registered.
		receiver = null;
	}

	public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast restarts paging at page 1; isClear makes the success callback empty the
			// list before adding that page.
			isClear = true;
			pageIndex = 1;
			onRefreshData();
		}
	}
}
