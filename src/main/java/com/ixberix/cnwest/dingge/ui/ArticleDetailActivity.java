/*
 * Shows one article with its threaded comments below it and lets the user support, copy or reply
 * to any comment. The article bean arrives in the launching intent and is bound into a header
 * list. Comments are fetched page by page through GetDGCommentService with a page size of 8,
 * either replacing the list on refresh or appending to it on load-more. Each fetched group is a
 * reply chain that CommentFloorAdapter draws as nested floors. Tapping a comment stores it in
 * currentCommBean and opens the quick-action menu, whose listener sends a support request, copies
 * the text or opens a reply popup that posts through AddDGMessage.
 */
package com.ixberix.cnwest.dingge.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.LoginUserBean;
import com.ixberix.cnwest.bean.NCommentBean;
import com.ixberix.cnwest.bean.NNewsBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.CommonStaticData;
import com.ixberix.cnwest.common.JumpTools;
import com.ixberix.cnwest.tools.NStringTools;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.cnwest.view.ActionItem;
import com.ixberix.cnwest.view.ListViewInScroll;
import com.ixberix.cnwest.view.QuickAction;
import com.ixberix.dingge.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleDetailActivity extends BaseActivity {
	@ViewInject(R.id.tvCenterTitle)
	private TextView tvCenterTitle;
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Each inner list is one reply chain from the server, reversed so its last element is the
	 * comment shown at the top level; CommentFloorAdapter holds this same list object, so changes
	 * here appear after notifyDataSetChanged.
	 */
	private List<List<BaseBean>> commentsList;
	private QuickAction mQuickAction;
	/**
	 * Action ids given to the quick-action items and matched in its click listener; the three must
	 * stay distinct.
	 */
	private final static int ID_DING=1;
	private final static int ID_COPY=2;
	private final static int ID_RPLY=3;
	private BaseBean articleBean;
	private View rootView;
	private RelativeLayout loadingFooter;
	/**
	 * Page last requested: refresh resets it to 1, load-more raises it before sending, and failed
	 * requests lower it again but never below 1.
	 */
	private int pageIndex=1;
	private List<BaseBean> newsList;
	/**
	 * True for a refresh, so the next successful response replaces commentsList instead of
	 * appending to it.
	 */
	private boolean isClear = false;
	private Handler handler;
	private ArticleAdapter newsAdapter;
	private ListView lvComment;
	private CommentFloorAdapter commentAdapter;
	private ListViewInScroll lvContent;
	@OnClick({ R.id.btnLeft })
	public void onClick(View v){
		finish();	
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The lines below use newsList, loadingFooter and mPullRefreshListView, so initData and
		// initView must have set them before this point.
		super.onCreate(savedInstanceState);
		LoadData();
		bindDetailData(newsList);
		// Fetches the first page at once, so comments load without a pull gesture.
		onRefreshData();
		initQuickAction();
		loadingFooter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			   onLoadMore();	
			}		
		});
		// Before each pull, the label shows how long ago this article's comments were last loaded,
		// read from the time saved under a key built from the article id; returning false leaves
		// the touch to the pull-to-refresh handling.
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext,CommonData.SPREFRESHTIME
						+ ((NNewsBean) articleBean).getId(), CommonData.SPREFRESHTIME
						+ ((NNewsBean) articleBean).getId(), "从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateHelper.cntTimeDifference(oldRefreshTime, "前"));
				return false;
			}
		});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onRefreshData();
			}		
		});
		// Reaching the end of the list triggers the same load-more as tapping the footer.
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				onLoadMore();
			}
			
		});
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_articledetail);
		mPullRefreshListView = (PullToRefreshListView)this.findViewById(R.id.pull_refresh_list);
		rootView=this.findViewById(R.id.rootView);
		mPullRefreshListView.setShowIndicator(false);
		lvComment = mPullRefreshListView.getRefreshableView();
		lvComment.setFadingEdgeLength(0);
		// The article itself is rendered by a nested list inside a header view, so it scrolls
		// together with the comments below it.
		View listArtcleView=LayoutInflater.from(ArticleDetailActivity.this).inflate(R.layout.layout_article_header_view, null);
		lvContent=(ListViewInScroll)listArtcleView.findViewById(R.id.lvContent);
		lvComment.addHeaderView(listArtcleView);
		// loadingFooter is still null here; the returned view is kept and reused for every later
		// footer state change.
		loadingFooter =ViewTools.getMoreFooterView(aContext,2, loadingFooter);
		lvComment.addFooterView(loadingFooter);
		
	}

	@Override
	protected void initData() {
		// The intent must carry an NNewsBean, since every request later casts articleBean to that
		// type to read its id.
		articleBean=(BaseBean)this.getIntent().getSerializableExtra(CommonData.INTENT_ARTICLE);
		newsList=new ArrayList<BaseBean>();
		newsList.add(articleBean);
		   // Handed to ArticleAdapter; a message with what equal to 1 returns RESULT_OK with the
		   // finish flag and closes this screen, and any other message is ignored.
		   handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						Intent it = new Intent();
						it.putExtra(CommonStaticData.KEY_ACTIVITY_FINISH, CommonStaticData.VALUE_ACTIVITY_FINISH);
						setResult(Activity.RESULT_OK, it);
						aContext.finish();
						break;
					default:
						break;
					}
				}
		   };
		commentsList=new ArrayList<List<BaseBean>>();
	}

	@Override
	protected void initViewVisible() {
		btnLeft.setVisibility(View.VISIBLE);
	}

	@Override
	protected void LoadData() {
		tvCenterTitle.setText("定格");
	}
	/**
	 * 绑定基本数据
	 */
	private void bindDetailData(List<BaseBean> newsList){
		// Uses the handler created in initData, so initData must run first.
		newsAdapter=new ArticleAdapter(aContext, findViewById(R.id.rootView), newsList, mInflater,false,handler);
		lvContent.setAdapter(newsAdapter);
		
	}
	/**
	 * 刷新数据
	 */
	public void onRefreshData() {
		isClear = true;
		pageIndex = 1;
		JSONObject params = new JSONObject();
		try {
			// The request body holds the article id, the page number, page size 8 and hasfloor set
			// to 1.
			params.put("newsid", ((NNewsBean)articleBean).getId());
			params.put("pageindex", pageIndex);	
			params.put("hasfloor", 1);
			params.put("pagesize", 8);
			new GetDGCommentService().execute(
					CommonRequestUrl.GetDGCommentService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 加载更多
	public void onLoadMore() {
		// While the footer is disabled, neither the footer tap nor reaching the last item sends a
		// request.
		if (!loadingFooter.isEnabled()) return;
		isClear = false;
		JSONObject params = new JSONObject();
		try {
			// The page number rises before the request is built; GetDGCommentService rolls it back
			// on failure so the same page is asked for again next time. Example: pageIndex 2
			// becomes 3, and a network failure returns it to 2.
			pageIndex++;
			params.put("newsid", ((NNewsBean)articleBean).getId());
			params.put("pageindex", pageIndex);
			params.put("pagesize", 8);
			params.put("hasfloor", 1);
			new GetDGCommentService().execute(
					CommonRequestUrl.GetDGCommentService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when the id was already recorded. Ids are kept as
	 * one comma-delimited string: null becomes ",5,", then adding 7 gives ",5,7,". The id is
	 * searched with commas on both sides, so "12" does not match inside ",123,".
	 */
	public boolean addCommentId(Context context, String commentId) {
		boolean alreadyRecorded = false;
		SharedPreferences sp = context.getSharedPreferences(CommonData.SPNOTIFYSETTINGNAME,
				Context.MODE_PRIVATE);
		String id = sp.getString(CommonData.COMMENTID, null);
		if (id != null) {
			if (id.contains(new StringBuilder().append(",").append(commentId)
					.append(",").toString())) {
				alreadyRecorded = true;
				return alreadyRecorded;
			}
			// Once the stored string grows past 200 characters it restarts from a single comma, so
			// ids recorded earlier are forgotten and can be supported again.
			if (id.length() > 200)
				id = ",";
			id = new StringBuilder().append(id).append(commentId).append(",")
					.toString();
		} else {
			id = new StringBuilder().append(",").append(commentId).append(",")
					.toString();
		}
		// Only reached for a new id; commit writes synchronously before the method returns false.
		SharedPreferences.Editor e = sp.edit();
		e.putString(CommonData.COMMENTID, id);
		e.commit();
		return alreadyRecorded;
	}
	
	/**
	 * Must run before any comment is tapped, since the adapter's click handlers call
	 * mQuickAction.show.
	 */
	public void initQuickAction() {
		 ActionItem dingItem=new ActionItem(ID_DING,"顶", getResources().getDrawable(R.drawable.ic_add));  
	    ActionItem copyItem =new ActionItem(ID_COPY, "复制", getResources().getDrawable(R.drawable.ic_accept));  
	    ActionItem replyItem     =new ActionItem(ID_RPLY, "回复", getResources().getDrawable(R.drawable.ic_reply)); 
	    mQuickAction = new QuickAction(this);
	    
		mQuickAction.addActionItem(dingItem);  
		mQuickAction.addActionItem(copyItem);  
		mQuickAction.addActionItem(replyItem); 

		// Acts on currentCommBean, which the comment click handlers in CommentFloorAdapter set
		// when they open the menu, so each action refers to the comment last tapped.
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				if(actionId == ID_DING){
					// addCommentId both checks and records the id, so it is stored locally before
					// the support request is sent, whatever the server then answers.
					if(addCommentId(aContext,currentCommBean.getId().toString() )){
						ViewTools.showLongToast(aContext,"您已经顶过此条跟帖了...");
					}else{
						JSONObject params=new JSONObject();
						try {
							params.put("id", currentCommBean.getId());
							new AddSurpportComment().execute(
									CommonRequestUrl.SupportDGCommentService, params);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}else if(actionId == ID_COPY){
					ClipboardManager clipboardManager=(ClipboardManager) aContext.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(currentCommBean.getContent());
					// Success is judged only by whether the clipboard now holds any text.
					if(clipboardManager.getText()!=null)
						ViewTools.showShortToast(aContext,"复制成功");
					else 
						ViewTools.showShortToast(aContext,"复制失败");
				}else if(actionId==ID_RPLY){
					// Passing the tapped comment makes the reply carry its id as parentid.
					PopupWindow mPopupWindow =getCommentPopupWindow(aContext,(NNewsBean)articleBean,currentCommBean);
					mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
					mPopupWindow.update();
				}
			}
		});

	}
	
	@SuppressLint("ClickableViewAccessibility")
	private PopupWindow getCommentPopupWindow(final Context context,
			final NNewsBean bean,final NCommentBean currentCommBean) {
		View popupView = mInflater.inflate(R.layout.popupwindow_comment_reply,null);
		// The last argument makes the popup focusable so its EditText can take keyboard input.
		final PopupWindow CommentPopupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		final EditText etCommentContent = (EditText) popupView.findViewById(R.id.etCommentContent);
		CommentPopupWindow.setOutsideTouchable(true);
		CommentPopupWindow.setTouchable(true);
		CommentPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		CommentPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		CommentPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Outside touches are enabled above, so ACTION_OUTSIDE events reach this interceptor,
		// which dismisses the popup and consumes them.
		CommentPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					CommentPopupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		popupView.findViewById(R.id.btnSend).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only a logged-in user may post; others get a confirm dialog whose
						// positive button opens the login screen and whose negative button does
						// nothing.
						if (UtilTools.isLogin()) {
							// The send goes ahead only when the helper returns false for the
							// content field.
							if (!ViewTools.validateDataIsNull(context, etCommentContent,"留言内容")) {
								JSONObject params = new JSONObject();
								try {
									LoginUserBean userBean=BaseApplication.getLoginUserBean();
									params.put("userid",userBean.getUserid());
									params.put("name", userBean.getUsername());
									// Location values come from shared static data and are sent
									// unchanged.
									params.put("coordinate", CommonStaticData.LOCATION_COORDINATE);
									params.put("location", CommonStaticData.LOCATION_ADDRESS);
									params.put("newsid", bean.getId());
									params.put("newstitle", bean.getNewstitle());
									params.put("content", etCommentContent.getText().toString());
									// parentid is added only when a comment is being replied to;
									// with null it is left out of the body.
									if(currentCommBean!=null)params.put("parentid", currentCommBean.getId());
									new AddDGMessage(context).execute(
											CommonRequestUrl.AddDGCommentService,params);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The popup closes once the request is started, and also when
								// building the body threw, since dismissal sits outside the try.
								CommentPopupWindow.dismiss();
							}
						} else {
							ViewTools.showConfirm(context, "", "登录后才能评论", "确定","取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0,
												int arg1) {
											JumpTools.JumpToLogin(context);
										}
									}, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0,
												int arg1) {

										}
									});
						}

					}
				});
		return CommentPopupWindow;
	}
	    /**
	     * Posts a comment or reply and reports the result code: 1 shows a success toast, 2 shows
	     * the server's message, 3 shows a server error; any other code shows nothing, and an HTTP
	     * failure shows a network error.
	     */
	    private class AddDGMessage extends BaseRequestPost {
		public AddDGMessage(final Context context) {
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
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								ViewTools.showShortToast(context, "留言成功");
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
								ViewTools.showLongToast(context,UtilTools.getJSONString("message", jsonObject));								
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("3")) {
								ViewTools.showShortToast(context, "服务器错误");
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ViewTools.showShortToast(context, "网络错误");
				}
			});
		}
	}
	
	/**
	 * Posts a support for one comment id and reports result codes 1, 2 and 3 as AddDGMessage does,
	 * but through the activity context.
	 */
	private class AddSurpportComment extends BaseRequestPost {
		public AddSurpportComment() {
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
							if (UtilTools.getJSONString("result", jsonObject).equals("1"))
								ViewTools.showShortToast(aContext, "顶成功");

							if (UtilTools.getJSONString("result", jsonObject).equals("2"))
								ViewTools.showLongToast(aContext,UtilTools.getJSONString("message", jsonObject));

							if (UtilTools.getJSONString("result", jsonObject).equals("3"))
								ViewTools.showShortToast(aContext, "服务器错误");

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ViewTools.showShortToast(aContext, "网络错误");
				}
			});
		}
	}
	
	 // 获取跟帖数据Service
		private class GetDGCommentService extends BaseRequestPost {
			/**
			 * Shared by refresh and load-more; isClear and pageIndex, set by the caller, decide
			 * whether the groups replace or extend commentsList.
			 */
			public GetDGCommentService() {
				super(mHttpUtils,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
								// The footer goes to state 1 while the request runs and back to 2
								// in onSuccess and onFailure, before the response decides its
								// final state.
								ViewTools.getMoreFooterView(aContext, 1,loadingFooter);
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// The pull indicator is closed first, whatever the outcome.
								mPullRefreshListView.onRefreshComplete(); // 关闭刷新
								ViewTools.getMoreFooterView(aContext,2, loadingFooter);
								try {
									if (responseInfo.result != null) {
										JSONObject jsonObject = new JSONObject(responseInfo.result);
										if (UtilTools.getJSONString("result",jsonObject).equals("1")) {
											// After a refresh clears the list it is empty, so it
											// takes the first branch below.
											if (isClear &&commentsList != null) commentsList.clear();											
											// An empty list means a first page or a refresh: a new
											// adapter is built and set, and the load time is saved
											// for the pull label. Otherwise the groups are
											// appended and the existing adapter is reused.
											if (commentsList == null|| commentsList.size() == 0) {
												JSONArray arrayObjects = jsonObject.getJSONArray("list");
												for ( int i = 0; i < arrayObjects.length(); i++) {
													arrayObjects.get(i);
											        // Each element of list is itself a JSON array of
											        // comments; it is parsed into NCommentBean objects
											        // and reversed, so the element the server sends
											        // first ends up last, where getView shows it as the
											        // main comment.
											        List<BaseBean> commentList =UtilTools.getListFromJSONArray(new JSONArray(arrayObjects.get(i).toString()),new NCommentBean(), NCommentBean.class);
											        Collections.reverse(commentList); // 倒序
											        commentsList.add(commentList);
												}
												commentAdapter = new CommentFloorAdapter(aContext, commentsList);
												lvComment.setAdapter(commentAdapter);
												UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + ((NNewsBean) articleBean).getId(),
														CommonData.SPREFRESHTIME + ((NNewsBean) articleBean).getId(), DateHelper.getNow());
												}else {
													JSONArray arrayObjects = jsonObject.getJSONArray("list");
													for ( int i = 0; i < arrayObjects.length(); i++) {
														arrayObjects.get(i);
												        List<BaseBean> commentList =UtilTools.getListFromJSONArray(new JSONArray(arrayObjects.get(i).toString()),new NCommentBean(), NCommentBean.class);
												        Collections.reverse(commentList); // 倒序
												        commentsList.add(commentList);
													}
												}
											// 刷新数据  
											commentAdapter.notifyDataSetChanged();
											// 是否还有下页
											if (commentsList != null && jsonObject.getInt("allcount") > commentsList.size()){
												ViewTools.getMoreFooterView(aContext,2,loadingFooter);
											}else
												ViewTools.getMoreFooterView(aContext,4,loadingFooter);
											} else if (UtilTools.getJSONString("result",jsonObject).equals("2")) {
										    	// A result of 2 sets footer state 4 and keeps
										    	// pageIndex; other result codes change nothing after
										    	// the footer reset.
										    	ViewTools.getMoreFooterView(aContext,4,loadingFooter);
											}
										} else {
											// A null body counts as a failed page, so the page
											// number is rolled back.
											if (pageIndex > 1)
												pageIndex = pageIndex - 1;
										}

									} catch (Exception e) {
										// A parse error also rolls back the page so the next
										// load-more asks for it again; the lower bound keeps a
										// refresh at page 1.
										if (pageIndex > 1)
											pageIndex = pageIndex - 1;
										ViewTools.showShortToast(aContext,"获取数据失败");
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// Network failure stops the pull indicator, rolls back the
									// page and restores footer state 2.
									mPullRefreshListView.onRefreshComplete();
									if (pageIndex > 1)
										pageIndex = pageIndex - 1;
									ViewTools.getMoreFooterView(aContext,2, loadingFooter);
									ViewTools.showShortToast(aContext,"获取数据失败");
								}
							});
		}
	}
         /*
                        * 跟帖显示的Adapter
                        */
		NCommentBean currentCommBean;
		/**
		 * Each row is one reply chain: its last comment is the top-level entry, and the earlier
		 * ones are nested into the row's layout by add.
		 */
		public class CommentFloorAdapter extends BaseAdapter {
			private Context context;
			private List<List<BaseBean>> commentGroups;
			/**
			 * Padding in pixels applied to every floor box; because each box wraps the next one,
			 * the indent grows by this amount on each side per level.
			 */
			private int pad = 5;

			public CommentFloorAdapter(Context context, List<List<BaseBean>> commentGroups) {
				this.context = context;
				this.commentGroups = commentGroups;
			}

			@Override
			public int getCount() {
				return commentGroups != null ? commentGroups.size() : 0;
			}

			@Override
			public Object getItem(int position) {
				return commentGroups.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final List<BaseBean> list = commentGroups.get(position);
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_all, null);
					holder.layout = (LinearLayout) convertView.findViewById(R.id.main_linearLayout);
					holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
					holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
					holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
					holder.tvDingNum = (TextView) convertView.findViewById(R.id.tvDingNum);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Each group must hold at least one comment, since the last element is read
				// without a size check.
				final NCommentBean lastBean = (NCommentBean) list.get(list.size() - 1);
				holder.tvUserName.setText(lastBean.getName());
				holder.tvContent.setText(lastBean.getContent());
				holder.tvDingNum.setText(NStringTools.GetResultString(lastBean.getSupport().toString(),"0")+"顶");
				holder.tvTime.setText(DateHelper.getNewsTime(lastBean.getCreatetime()));
				// Two or more comments mean there are floors, and add starts at index size-2.
				// Example: a group [a, b, c] shows c as main, and add(1) puts the box for a,
				// labelled 1, inside the box for b, labelled 2.
				if (list.size() >= 2) {
					holder.layout.removeAllViews();
					holder.layout.addView(add(context, (list.size() - 2), pad,list));
				} else {
					// Clearing is needed even with no floors, since a recycled row may still hold
					// floors from another group.
					holder.layout.removeAllViews();
				}
				
				// The listener is set again on every bind, so a recycled row refers to its current
				// comment.
				holder.tvContent.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
					   mQuickAction.show(view);
					   currentCommBean=lastBean;
					}
				});
				return convertView;
			}

			/**
			 * 递归生成第index层及其以上的楼层视图
			 */
			private LinearLayout add(Context context, final int index,
					int pad,final List<BaseBean> list) {
				// Builds the floor for list[index] and, recursively, those for every lower index,
				// so the result holds floors 1 through index+1 with floor 1 in the innermost box;
				// recursion depth equals the number of floors.
				LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_comment_single, null);
				TextView name = (TextView) itemLayout.findViewById(R.id.tvUserName);
				TextView floor = (TextView) itemLayout.findViewById(R.id.tvFloor);
				TextView comment = (TextView) itemLayout.findViewById(R.id.tvContent);
				TextView time = (TextView) itemLayout.findViewById(R.id.tvTime);
				final NCommentBean commentBean = (NCommentBean) list.get(index);
				name.setText(commentBean.getName());
				// Floor labels count from 1 at index 0.
				floor.setText(new StringBuilder().append(index + 1).toString());
				comment.setText(commentBean.getContent());
				time.setText(DateHelper.getNewsTime(commentBean.getCreatetime()));
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.comment_bg_bound));
				layout.setPadding(pad, pad, pad, pad);
				
				// Tapping a floor's text selects that comment, so a reply or support targets it
				// rather than the row's main comment.
				comment.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
					   mQuickAction.show(view);
					   currentCommBean=commentBean;
					}
				});
				// The deeper floor is added before this item, so lower floors come first inside
				// each box; index 0 ends the recursion.
				if(index!=0)layout.addView(add(context, (index - 1), pad,list));
				layout.addView(itemLayout);
				return layout;
			}

			/**
			 * Kept in the row's tag so recycled rows skip the findViewById lookups.
			 */
			private class ViewHolder {
				public LinearLayout layout;
				public TextView tvUserName;
				public TextView tvContent;
				public TextView tvTime;
				public TextView tvDingNum;
			}
		}
		
}
