/*
 * Shows a paged list of articles for one exercise, whose id and name arrive as intent extras, with
 * pull-to-refresh, a load-more footer and a sign-in button. onRefreshData and onLoadMore both post
 * the class id, page index and a page size of 8 through GetNewsList. The shared fields pageIndex
 * and isClear tell its callback whether to replace or append newsList, and the callback lowers
 * pageIndex again when a request fails. The footer state is switched with numbered
 * ViewTools.getMoreFooterView modes, and the time of each full reload is stored per class id so
 * the pull header can show it.
 */
package com.ixberix.cnwest.dingge.ui;

import android.content.Context;
import android.content.DialogInterface;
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
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.NNewsBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.JumpTools;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.dingge.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class ExerciseListActivity extends BaseActivity{
	
	@ViewInject(R.id.btnLeft) private Button btnLeft;
	@ViewInject(R.id.btnRightText) private TextView btnRightText;	
	@ViewInject(R.id.tvCenterTitle) private TextView tvCenterTitle;
	private PullToRefreshListView mPullRefreshListView;
	
	private ListView newmainlist;
	private RelativeLayout loadingFooter;
	private ArticleAdapter newsAdapter;
	
	private String requestNewsclassid;

	@ViewInject(R.id.reLayoutLoading) private RelativeLayout reLayoutLoading;
	@ViewInject(R.id.reLayoutReload) private RelativeLayout reLayoutReload;

	/**
	 * Page most recently requested; it starts at 1 and is raised before each load-more request, so
	 * a failed page must be rolled back in the callback.
	 */
	private int pageIndex=1;
	/**
	 * Set true by onRefreshData and false by onLoadMore, so the response handler knows whether to
	 * empty newsList before filling it.
	 */
	private boolean isClear=false;
	
	private List<BaseBean> newsList;//列表数据
	private String requestNewsclassName="定格";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// LoadData is empty in this class; newmainlist and loadingFooter must already exist from
		// initView at this point, otherwise the next lines throw.
		LoadData();//获取静态数据	
    	newmainlist.setAdapter(newsAdapter);
        //首次进入页面调用刷新数据
        onRefreshData();

		//设置监听
    	reLayoutReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
				
				// Reads the last-refresh time from the same preference key that onSuccess writes,
				// falling back to "从未刷新" when no refresh has been stored for this class id.
				String label = UtilTools.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME+"mark"+requestNewsclassid, 
						CommonData.SPREFRESHTIME+"mark"+requestNewsclassid, "从未刷新");
        		mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateHelper.cntTimeDifference(label, "前"));
				
				// Returning false leaves the touch unconsumed, so the pull-to-refresh view still
				// handles the gesture after the label is updated.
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
				onLoadMore();
			}
		});
	}
	@Override
	protected void initData() {
		// Both extras must be present on the launching intent, since toString on a missing extra
		// throws a NullPointerException.
		requestNewsclassid=getIntent().getSerializableExtra(CommonData.INTENT_EXERCISE_ID).toString();
		requestNewsclassName=getIntent().getSerializableExtra(CommonData.INTENT_EXERCISE_NAME).toString();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_exerciselist);
		mPullRefreshListView=(PullToRefreshListView)this.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		newmainlist=mPullRefreshListView.getRefreshableView();
		newmainlist.setFadingEdgeLength(0);

    	// The footer is created in mode 2 and attached to the list here, before onCreate sets the
    	// adapter.
    	loadingFooter=ViewTools.getMoreFooterView(aContext,2,loadingFooter);
    	newmainlist.addFooterView(loadingFooter);
	}
	@Override
	protected void LoadData() {
	}

	@OnClick(value = { R.id.btnLeft })
	public void onClickBack(View v) {
		aContext.finish();
	}	
	/**定格列表加载*/
	public void onRefreshData() {
		isClear=true;
		// A refresh always asks for page 1 again, no matter how many pages were loaded before.
		pageIndex=1;
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("newsclassid", requestNewsclassid);
			requestJson.put("pageindex", pageIndex);
			requestJson.put("pagesize", 8);
			new GetNewsList().execute(CommonRequestUrl.GetDGNewslistService, requestJson);				
 		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**定格列表加载*/
	public void onLoadMore() {
		// Sends no request while the footer is disabled, so neither the footer click nor reaching
		// the last item can start a load then.
		if (!loadingFooter.isEnabled()) return;
		isClear=false;
		JSONObject requestJson = new JSONObject();
		try {
			// The page is raised before the request. For example, page 2 becomes 3, and if that
			// request fails the callback sets it back to 2, so the next load-more asks for page 3
			// again.
			pageIndex+=1;
			requestJson.put("newsclassid", requestNewsclassid);
			requestJson.put("pageindex", pageIndex);
			requestJson.put("pagesize", 8);
			new GetNewsList().execute(CommonRequestUrl.GetDGNewslistService, requestJson);				
 		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**定格列表加载**/
	private class GetNewsList extends BaseRequestPost {

		public GetNewsList(){
			super(mHttpUtils,new RequestCallBack<String>(){
				@Override
				public void onStart() {
			        super.onStart();
			        reLayoutReload.setVisibility(View.GONE);
			        // Footer mode 1 is set for the duration of each request and is replaced by
			        // mode 2 or 4 once a response arrives.
			        ViewTools.getMoreFooterView(aContext,1,loadingFooter);
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
	        		// Ends the pull animation whether or not the response can be parsed.
	        		mPullRefreshListView.onRefreshComplete();
		        	reLayoutLoading.setVisibility(View.GONE);
		        	ViewTools.getMoreFooterView(aContext,2,loadingFooter);
	        		try {
	                    if (responseInfo.result != null) {
	                        JSONObject jsonObject = new JSONObject(responseInfo.result);
	                        if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
	                        	// On a refresh the old items are dropped so that the branch below
	                        	// rebuilds the list and adapter from page 1.
	                        	if (isClear && newsList!=null) {
									newsList.clear();
								}
	                        	// An empty or absent list, meaning the first load or a refresh,
	                        	// gets a new list and a new adapter and records the current time;
	                        	// otherwise the page's items are appended to the existing list.
	                        	if (newsList == null || newsList.size()==0) {
	                        		newsList=UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"),
		    	           	                 new NNewsBean(), NNewsBean.class);
		        	                newsAdapter = new ArticleAdapter(aContext,findViewById(R.id.rootView), newsList, mInflater,true);
		        	                newmainlist.setAdapter(newsAdapter);
		        	        		
		                        	UtilTools.setStringSharedPreferences(aContext,
		                        			CommonData.SPREFRESHTIME+"mark"+requestNewsclassid, 
		                        			CommonData.SPREFRESHTIME+"mark"+requestNewsclassid, DateHelper.getNow());
								}else{
									newsList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"),
		    	           	                 new NNewsBean(), NNewsBean.class));
								}
	                        	newsAdapter.notifyDataSetChanged();
	                        	// The footer stays in mode 2 while the server's allcount exceeds
	                        	// the loaded items. For example, 16 loaded of 20 keeps mode 2,
	                        	// while 20 of 20 switches to mode 4.
	                        	if(jsonObject.getInt("allcount")>newsList.size()){
	                        		ViewTools.getMoreFooterView(aContext,2,loadingFooter);
	                            }else{
	                            	ViewTools.getMoreFooterView(aContext,4,loadingFooter);
	                            }
	                        } else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
	                        	ViewTools.getMoreFooterView(aContext,4,loadingFooter);//数据加载完毕
                        	}
	                    }else{
	                    	// A null body counts as a failed page, so the index is rolled back
	                    	// without showing a toast.
	                    	if(pageIndex>1){
                        		pageIndex--;
                        	}
	                    }
	        		} catch (Exception e) {
	        			// Parse errors, including a missing list or allcount, roll back the page
	        			// just as a network failure does.
	        			if(pageIndex>1){
                    		pageIndex--;
                    	}
	        			// The reload panel is shown only when fewer than two items are loaded. For
	        			// example, with one item it becomes visible.
	        			if(newsList!=null && newsList.size()>1){
	                    	reLayoutReload.setVisibility(View.GONE);
	                    }else{
	                    	reLayoutReload.setVisibility(View.VISIBLE);
	                    }
	        			ViewTools.showShortToast(aContext, "获取数据失败");
	                    e.printStackTrace();
	                }
	        	
				}

				@Override
				public void onFailure(HttpException error, String msg) {
	        		mPullRefreshListView.onRefreshComplete();
                	// Rolls back the page that failed so that a retry asks for the same page; page
                	// 1 is never lowered.
                	if(pageIndex>1){
                		pageIndex--;
                	}
                	if(newsList!=null && newsList.size()>1){
                    	reLayoutReload.setVisibility(View.GONE);
                    }else{
                    	reLayoutReload.setVisibility(View.VISIBLE);
                    }
                    reLayoutLoading.setVisibility(View.GONE);
		        	// Returns the footer to mode 2 so the user can tap it to try loading more
		        	// again.
		        	ViewTools.getMoreFooterView(aContext,2,loadingFooter);
					ViewTools.showShortToast(aContext, "获取数据失败");
				}
			});
		}
	}
    @Override
	protected void initViewVisible() {
		// The title comes from the exercise name that initData read from the intent.
		tvCenterTitle.setText(requestNewsclassName);
    	btnLeft.setVisibility(View.VISIBLE);
    	btnRightText.setVisibility(View.VISIBLE);
    	btnRightText.setText("签到");
    }
    
    @OnClick(value = { R.id.btnRightText })
	public void btnRightText(View v) {
		// Sign-in needs a logged-in user, because the request sends that user's id together with
		// the exercise id.
		if (UtilTools.isLogin()) {
        	JSONObject requestJson = new JSONObject();
    		try {
    			requestJson.put("userid", BaseApplication.getLoginUserBean().getUserid());
    			requestJson.put("exerciseid", requestNewsclassid);
    			new AddDGExerciseService(aContext).execute(CommonRequestUrl.AddDGExerciseService, requestJson);
     		}catch (Exception e){
    			e.printStackTrace();
    		}
        }else{
        	// A user who is not logged in gets a confirm dialog; the positive button opens login
        	// and the negative one only closes the dialog.
        	ViewTools.showConfirm(aContext, "", "登录后才能评论", "确定", "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					JumpTools.JumpToLogin(aContext);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
		}
	}

	/**签到**/
	private class AddDGExerciseService extends BaseRequestPost {

		/**
		 * The context is final so the callback's toasts can use it after the constructor returns.
		 */
		public AddDGExerciseService(final Context context){
			super(mHttpUtils,new RequestCallBack<String>(){
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
	        		try {
	                    if (responseInfo.result != null) {
	                        JSONObject jsonObject = new JSONObject(responseInfo.result);
	                        // The result codes 1, 2 and 3 each show a toast, with code 2 showing
	                        // the server's message text; any other code and any parse error give
	                        // no visible feedback.
	                        if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
	                        	ViewTools.showShortToast(context, "签到成功");
	                        }
	                        if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
	                        	ViewTools.showLongToast(context, UtilTools.getJSONString("message", jsonObject));
	                        }
	                        if (UtilTools.getJSONString("result", jsonObject).equals("3")) {
	                        	ViewTools.showShortToast(context, "服务器错误");
	                        }
	                    }
	        		} catch (Exception e) {
	                    e.printStackTrace();
	                }
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					// Any transport failure gets the same generic toast, and the error details are
					// not shown.
					ViewTools.showShortToast(context, "网络错误");
				}
			});
		}
	}
}
