/*
 * Shows a pageable, pull-to-refresh list of users fetched by POST. With an article id in the
 * intent it asks GetDGUserListService by newsid; otherwise it asks userListUrl for the intent's
 * user id. onRefreshData and onLoadMore build the paging JSON and start a GetAttentionMeList
 * request. That request's callback clears or appends to fansList, swaps in a new FansAdapter when
 * the list was empty, and sets the footer from allcount. pageIndex, isClear and fansList are
 * shared between the request methods and the callback, so the flag set by the caller decides how
 * the next response is merged. FansAdapter draws each user with a follow toggle that posts to the
 * add or remove service and, on success, updates both the row and its bean.
 */
package com.ixberix.cnwest.dingge.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvetix.android.common.util.DateHelper;

import com.cnwest.xutils.HttpUtils;
import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.AttentionBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.DgTools;
import com.ixberix.cnwest.common.JumpTools;
import com.ixberix.cnwest.tools.NetTools;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.cnwest.view.AnimateFirstDisplayListener;
import com.ixberix.dingge.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FansActivity extends BaseActivity {
    private Button btnLeft;
    private TextView tvCenterTitle;
    private RelativeLayout reLayoutReload, reLayoutLoading;
    private PullToRefreshListView mPullRefreshListView;
    private ListView myFansList;
    private FansAdapter fansAdapter;
    private RelativeLayout loadingFooter;
    /**
     * Backing list for the adapter. When a successful response arrives while it is empty, it is
     * replaced by a new list object, so only the adapter built in that callback sees later
     * appends.
     */
    private List<BaseBean> fansList;
    /**
     * Suffix used both as the SharedPreferences name and as the key under which the last refresh
     * time is stored and read back.
     */
    private final String store = "store";
    /**
     * Page number sent as pageindex, starting at 1. onLoadMore raises it before sending, failures
     * and null responses lower it again, and onRefreshData resets it to 1.
     */
    private int pageIndex = 1;
    /**
     * Set by the caller just before a request; the success callback reads it to decide whether to
     * empty fansList before merging the new page.
     */
    private boolean isClear = false;
    String  userid=null;
    /**
     * Stays null unless the intent carries INTENT_ARTICLE_ID. When set, it switches the request
     * URL, the title, which bean id the rows use, and the profile each row opens.
     */
    private String articleId=null;
    private RelativeLayout rl3;
    /** The list and title for INTENT_USER_ID; MyAttentionActivity sets its own in initData. */
    protected String userListUrl = CommonRequestUrl.GetAttentionMeListService;
    protected String userListTitle = "粉丝";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // LoadData and the listener setup below use tvCenterTitle, rl3, myFansList, loadingFooter
        // and fansList, which only initView and initData assign, so those must already have run
        // when super.onCreate returns.
        super.onCreate(savedInstanceState);
       LoadData();
        // This first adapter wraps the still-empty fansList; the success callback later installs
        // its own FansAdapter when it rebuilds the list.
        myFansList.setAdapter(new FansAdapter(aContext, fansList, mInflater));
        myFansList.addFooterView(loadingFooter);
        btnLeft.setOnClickListener(new View.OnClickListener() {// 监听左上角返回按钮
            @Override
            public void onClick(View v) {
                aContext.finish();
            }
        });
        reLayoutReload.setOnClickListener(new View.OnClickListener() {//监听获取失败后“点击刷新”整个布局
            @Override
            public void onClick(View v) {
                reLayoutLoading.setVisibility(View.VISIBLE);
                onRefreshData();
            }
        });
        // On each touch, the pull header's last-updated label is rebuilt from the time saved by
        // the success callback, falling back to the stored default text if no refresh has been
        // saved.
        mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {// 触摸事件:上次刷新时间显示
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String refreshTime = UtilTools.getStringSharedPreferences(
                        aContext, CommonData.SPREFRESHTIME + store,
                        CommonData.SPREFRESHTIME + store, "从未刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        DateHelper.cntTimeDifference(refreshTime, "前"));

                // Returning false leaves the event unconsumed, so the list still receives it for
                // scrolling and pull-to-refresh.
                return false;
            }
        });
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {// 下拉刷新
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                onRefreshData();
            }
        });
        // Both this listener and the footer click go through onLoadMore, so its footer check
        // guards against duplicate page requests from either source.
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {// 滑到最后一项时加载更多
            @Override
            public void onLastItemVisible() {

                onLoadMore();
            }
        });
        loadingFooter.setOnClickListener(new View.OnClickListener() {// 底部更多
            @Override
            public void onClick(View v) {
                onLoadMore();
            }
        });
        // Starts the first page load as soon as the views and listeners are ready.
        onRefreshData();
    }

    @Override
    protected void initData() {
        // getStringExtra returns null when the extra is absent, so userid can be null here.
        userid=aContext.getIntent().getStringExtra(CommonData.INTENT_USER_ID);
        if(aContext.getIntent().hasExtra(CommonData.INTENT_ARTICLE_ID)){
            articleId=aContext.getIntent().getStringExtra(CommonData.INTENT_ARTICLE_ID);
        }
        // Created here so the adapter in onCreate and the request callbacks never start with a
        // null list.
        fansList = new ArrayList<BaseBean>();

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_fansormyattention);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
        rl3= (RelativeLayout) findViewById(R.id.rl3);
        reLayoutReload = (RelativeLayout) findViewById(R.id.reLayoutReload);
        reLayoutLoading = (RelativeLayout) findViewById(R.id.reLayoutLoading);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Hides the library's pull indicator; the refreshable view taken next is the plain
        // ListView that gets the adapter and footer.
        mPullRefreshListView.setShowIndicator(false);
        myFansList = mPullRefreshListView.getRefreshableView();
        // loadingFooter is still null on this call, so the field takes the view returned by
        // ViewTools; later calls pass the existing footer to change its state.
        loadingFooter = ViewTools.getMoreFooterView(aContext, 2,loadingFooter);
    }

    /**
     * 下拉刷新
     */
    public void onRefreshData() {
        // Marks the next response as a replacement, so the callback clears fansList before
        // merging, and restarts paging at page one.
        isClear = true;
        pageIndex = 1;
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("pageindex", pageIndex);
            // Same page size as onLoadMore, so the allcount comparison in the callback counts
            // pages of 8.
            requestParams.put("pagesize", 8);
            // A non-null articleId is sent as newsid to GetDGUserListService; otherwise userid
            // goes as otherid to userListUrl. If the intent carried no user id,
            // userid is null and JSONObject.put drops the otherid key entirely.
            if(articleId!=null){
            	requestParams.put("newsid", articleId);
                new GetAttentionMeList().execute(CommonRequestUrl.GetDGUserListService,requestParams);
            }else{
            	requestParams.put("otherid", userid);
                new GetAttentionMeList().execute(userListUrl,requestParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	// Android calls onResume after onCreate and again each time the activity returns to the
    	// foreground, so each of these reloads page one. This also brings follow states changed on
    	// other screens up to date.
    	onRefreshData();
    }

    /**
     * 加载更多
     */
    public void onLoadMore() {
        // Does nothing while the footer view is disabled, which keeps both load-more triggers from
        // firing when the footer forbids it.
        if (!loadingFooter.isEnabled()) return;
        isClear = false;
        JSONObject requestParams = new JSONObject();
        try {
            // Incremented before the request goes out. For example, after page 1 loads, a scroll
            // to the end sends page 2; if that request fails, the callback lowers pageIndex back
            // to 1 so the next attempt asks for page 2 again.
            pageIndex++;
            requestParams.put("pageindex", pageIndex);
            requestParams.put("pagesize", 8);
            // Chooses the URL and id field the same way as onRefreshData, so refresh and load-more
            // always page through the same list.
            if(articleId!=null){
            	 requestParams.put("newsid", articleId);
                new GetAttentionMeList().execute(CommonRequestUrl.GetDGUserListService,requestParams);
            }else{
            	 requestParams.put("otherid", userid);
                new GetAttentionMeList().execute(userListUrl,requestParams);
            }
           
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViewVisible() {
        btnLeft.setVisibility(View.VISIBLE);
        tvCenterTitle.setVisibility(View.VISIBLE);
    }

	@Override
	protected void LoadData() {
        // rl3 is hidden in both branches; only the title depends on whether an article id was
        // passed.
        if(articleId!=null){
        	tvCenterTitle.setText("点赞的人");
        	 rl3.setVisibility(View.GONE);
        }else{
        	tvCenterTitle.setText(userListTitle);
        	rl3.setVisibility(View.GONE);
        }
		
	}

    /**
     * Request whose callback reads and writes the activity's fansList, pageIndex, isClear, footer
     * and layouts. It uses the activity's mHttpUtils, unlike the follow requests in FansAdapter,
     * which each create their own HttpUtils.
     */
    private class GetAttentionMeList extends BaseRequestPost {

        public GetAttentionMeList() {
            super(FansActivity.this.mHttpUtils, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    // Hides the reload prompt as soon as any request starts and puts the footer
                    // into state 1 until the response or failure sets it back to state 2.
                    reLayoutReload.setVisibility(View.GONE);
                    ViewTools.getMoreFooterView(aContext, 1, loadingFooter);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Ends the pull animation and the loading overlay before parsing, so they
                    // close even if the JSON below throws.
                    mPullRefreshListView.onRefreshComplete();
                    reLayoutLoading.setVisibility(View.GONE);
                    ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
                    try {
                        if (responseInfo != null) {
                            JSONObject mJsonObject = new JSONObject(
                                    responseInfo.result);
                            // Only result "1" merges data. Result "2" shows the server's message,
                            // and any other value leaves the list and footer as they are.
                            if (UtilTools.getJSONString("result", mJsonObject).equals("1")) {
                                if (isClear) {
                                    fansList.clear();
                                }

                                // Example: on refresh, isClear empties the list, so page 1 takes
                                // this branch and gets a fresh list and adapter. On page 2 the
                                // list already holds 8 items, so the else branch appends to it in
                                // place.
                                if (fansList == null
                                        || fansList.size() == 0) {
                                    fansList = UtilTools
                                            .getListFromJSONArray(mJsonObject.getJSONArray("list"),
                                                            new AttentionBean(),
                                                            AttentionBean.class);
                                    
                                    fansAdapter = new FansAdapter(aContext, fansList, mInflater);
                                    myFansList.setAdapter(fansAdapter);
                                    // The refresh time is saved only when the list is rebuilt
                                    // here, which is what the touch listener later shows as the
                                    // last update.
                                    UtilTools.setStringSharedPreferences(
                                            aContext, CommonData.SPREFRESHTIME +store,
                                            CommonData.SPREFRESHTIME +store,
                                            DateHelper.getNow());// 获取当前时间
                                } else {
                                    fansList.addAll(UtilTools.getListFromJSONArray(mJsonObject.getJSONArray("list"),
                                                            new AttentionBean(),
                                                            AttentionBean.class));
                                }

                                fansAdapter.notifyDataSetChanged();
                                 // allcount is the server's total. Example: with allcount 20 and
                                 // page size 8, pages 1 and 2 leave 8 and 16 loaded, both below
                                 // 20, so the footer stays in state 2; page 3 adds 4 to reach 20,
                                 // so the footer goes to state 4.
                                 if(mJsonObject.getInt("allcount") > fansList.size()){ // 取出总列数
                                	ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
                                }else{
                                	ViewTools.getMoreFooterView(aContext, 4, loadingFooter);
                                }
                            }else if(UtilTools.getJSONString("result", mJsonObject).equals("2")){
                                ViewTools.showShortToast(aContext, mJsonObject.getString("message")); 
                            	ViewTools.getMoreFooterView(aContext, 4, loadingFooter);
                            }
                        }else {
                            // A null response counts as a failed page: the load-more increment is
                            // undone so the same page is asked for again. On refresh pageIndex is
                            // already 1, so nothing changes.
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mPullRefreshListView.onRefreshComplete();
                    // Undoes onLoadMore's increment for the same reason as the null-response
                    // branch; a failed refresh stays on page 1.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    // The full-screen reload prompt appears only when at most one item is loaded.
                    // With 0 or 1 items it shows; with 2 or more the existing rows stay visible
                    // and the prompt is hidden.
                    if (fansList.size()>1) {
                        reLayoutReload.setVisibility(View.GONE);
                    }else {
                        reLayoutReload.setVisibility(View.VISIBLE);
                    }
                    reLayoutLoading.setVisibility(View.GONE);
                    ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
                }
            });
        }

    }

 
    /**
     * Adapter over the activity's user beans. It reads the outer articleId to pick each row's id,
     * and posts follow or unfollow requests straight from the row button.
     */
    class FansAdapter extends BaseAdapter {
        /**
         * One dialog field shared by every follow request from this adapter. Each request's
         * onStart assigns it, and its own onSuccess or onFailure dismisses whatever the field
         * holds at that moment.
         */
        private ProgressDialog progressDialog;
        protected ImageLoader imageLoader = ImageLoader.getInstance();
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        DisplayImageOptions options640x340;
        private Activity context;
        private List<BaseBean> list;
        private LayoutInflater mInflater;
        private boolean showPic;

        public FansAdapter(Activity context, List<BaseBean> list, LayoutInflater mInflater) {
            // Calls the adapter's own private initData, not the activity's, to build the image
            // display options before any row is drawn.
            initData();
            this.context = context;
            this.list = list;
            this.mInflater = mInflater;
            showPic = NetTools.checkOutShowPic(context);
        }

        private void initData() {// 获取options对象以便加载图片
            // Uses the same placeholder for loading, an empty URL and a failed load. Caches in
            // memory and on disc, and decodes as RGB_565, which takes half the memory of ARGB_8888
            // per pixel.
            options640x340 = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.image_load_header)
                    .showImageForEmptyUri(R.drawable.image_load_header)
                    .showImageOnFail(R.drawable.image_load_header)
                    .cacheInMemory(true).cacheOnDisc(true)
                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public int getCount() {
            // A null list reports 0 rows instead of throwing, so the adapter can be set before any
            // data arrives.
            return list != null && list.size() > 0 ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id; the beans' own ids are not used here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Row views are inflated once and reused. The holder stored in the tag saves the three
            // findViewById lookups when a recycled view comes back.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_fans_list, null, false);
                viewHolder.itemImageView = (ImageView) convertView.findViewById(R.id.userFacePic);
                viewHolder.itemTextView = (TextView) convertView.findViewById(R.id.userName);
                viewHolder.itemButton = (TextView) convertView.findViewById(R.id.attentionbtn);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (list != null && list.size() > 0) {
                final ViewHolder holder = viewHolder;
                final  AttentionBean attentionBean = (AttentionBean) list.get(position);
                imageLoader.displayImage(attentionBean.getFacepicurl(),
                        viewHolder.itemImageView, options640x340, animateFirstListener);
                viewHolder.itemTextView.setText(attentionBean.getNickname());
                // setOnClickListener below makes the view clickable again, so taps on the button
                // still reach its listener.
                viewHolder.itemButton.setClickable(false);
                // The button's look is set for both branches on every bind. Since rows are
                // recycled, a recycled row never keeps the previous user's follow state.
                if("1".equals(attentionBean.getIsattention())){
                    viewHolder.itemButton.setText("已关注");
                    viewHolder.itemButton.setBackgroundResource(R.drawable.user_fans_pressed);
                    viewHolder.itemButton.setTextColor(context.getResources().getColor(R.color.user_fans_selected));
                }else{
                	  viewHolder.itemButton.setText("+ 关注");
                      viewHolder.itemButton.setBackgroundResource(R.drawable.user_fans_bg);
                      viewHolder.itemButton.setTextColor(context.getResources().getColor(R.color.userinfo_bg));
                }
                viewHolder.itemButton.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick( View arg0) {
                        // Only a logged-in user can follow. Otherwise a confirm dialog offers the
                        // login screen, and its cancel button does nothing.
                        if (UtilTools.isLogin()) {
                        	
                        String userid=null;
						// Article-liker rows identify users by getId, other lists by getUserid.
						// The profile click below uses the same rule so both actions target the
						// same user.
						if(articleId!=null){
                         userid = attentionBean.getId().toString()+"";
						}else{
						 userid = attentionBean.getUserid();
						}
                        // Compares against the logged-in user's id and stops with a toast instead
                        // of sending a request to follow oneself.
                        if (userid.equals(BaseApplication.getLoginUserBean().getUserid().toString())) {
                            ViewTools.showShortToast(context, "请不要关注自己");
                        } else {
                            JSONObject requestParams = new JSONObject();
                            try {
                                requestParams.put("userid", BaseApplication.getLoginUserBean().getUserid().toString());
                                requestParams.put("toid", userid);
                                // The button's current text decides the action: the followed label
                                // sends RemoveAttentionService, anything else sends
                                // AddAttentionService, both with the same userid and toid body.
                                if (holder.itemButton.getText() != null && "已关注".equals(holder.itemButton.getText())) {
                                    try {
                                    	new BaseRequestPost(new HttpUtils(), new RequestCallBack<String>() {
											
											@Override
                                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                                // Dismissing here relies on this request's onStart
                                                // having assigned progressDialog first.
                                                progressDialog.dismiss();
                                                if (responseInfo != null) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                                                        if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
                                                            holder.itemButton.setText("+ 关注");
                                                            holder.itemButton.setBackgroundResource(R.drawable.user_fans_bg);
                                                            holder.itemButton.setTextColor(context.getResources().getColor(R.color.userinfo_bg));
                                                            ((AttentionBean) list.get(position)).setIsattention("0");
                                                            notifyDataSetChanged();
                                                        	ViewTools.showShortToast(context, "取消关注成功！");
                                                        } else if(UtilTools.getJSONString("result", jsonObject).equals("2")){
                                                            ViewTools.showShortToast(context, jsonObject.getString("message"));
                                                        }else if(UtilTools.getJSONString("result", jsonObject).equals("3")){
                                                        	ViewTools.showShortToast(context, "取消关注失败，服务器错误！");
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onStart() {
                                                super.onStart();
                                                progressDialog = ViewTools.showLoading(context, "正在执行操作...");
                                            }

                                            @Override
                                            public void onFailure(HttpException e, String s) {
                                                progressDialog.dismiss();
                                                ViewTools.showShortToast(context, "取消关注失败，网络错误！");
                                            }
                                        }).execute(CommonRequestUrl.RemoveAttentionService, requestParams);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                	// userid is assigned in more than one place, so it is not
                                	// effectively final. This final copy lets the anonymous
                                	// callback below use it.
                                	final String followedUserId = userid;
                                    new BaseRequestPost(new HttpUtils(), new RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            progressDialog.dismiss();
                                            if (responseInfo != null) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                                    if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
                                                        // DgTools.AddAction is called only after the server
                                                        // confirms the follow, with the followed user's id
                                                        // and the "attention" tag.
                                                        DgTools.AddAction(context, "", followedUserId, "attention");
                                                        holder.itemButton.setText("已关注");
                                                        holder.itemButton.setBackgroundResource(R.drawable.user_fans_pressed);
                                                        holder.itemButton.setTextColor(context.getResources().getColor(R.color.user_fans_selected));
                                                        ((AttentionBean) list.get(position)).setIsattention("1");
                                                        notifyDataSetChanged();
                                                    	ViewTools.showShortToast(context, "关注成功！");
                                                    } else if(UtilTools.getJSONString("result", jsonObject).equals("2")){
                                                        ViewTools.showShortToast(context, jsonObject.getString("message"));
                                                    }else if(UtilTools.getJSONString("result", jsonObject).equals("3")){
                                                    	ViewTools.showShortToast(context, "取消关注失败，服务器错误！");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onStart() {
                                            super.onStart();
                                            progressDialog = ViewTools.showLoading(context, "正在执行操作...");
                                        }

                                        @Override
                                        public void onFailure(HttpException e, String msg) {
                                            progressDialog.dismiss();
                                            ViewTools.showShortToast(context, "取消关注失败，网络错误！");
                                        }
                                    }).execute(CommonRequestUrl.AddAttentionService,requestParams);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        // Uses the activity as the dialog's context; the confirm button sends the
                        // user to the login screen.
                        ViewTools.showConfirm(aContext, "", "登录后才能关注", "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                JumpTools.JumpToLogin(aContext);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                    }
						
				}
                });
                
                 
                // Tapping anywhere else on the row opens that user's profile. The id is read from
                // list.get(position) at click time, not from the bean captured at bind time.
                convertView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						 if(articleId!=null){
		                		JumpTools.JumpToShowUserInfo(
		                              context, ((AttentionBean) list.get(position)).getId().toString()+"");
					       }else{
		                		JumpTools.JumpToShowUserInfo(
			                              context, ((AttentionBean) list.get(position)).getUserid());
					       }
						
					}
                	
                });
            
            }
            return convertView;
        }

        /**
         * Holds the row's avatar, name and follow-button views so a recycled row can be rebound
         * without looking them up again.
         */
        private class ViewHolder {
            ImageView itemImageView = null;
            TextView itemTextView = null;
            TextView itemButton = null;
          
        }

    }
}
