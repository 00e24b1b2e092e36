/*
 * Shows a user's profile header (avatar, counts, follow, message and edit buttons) above a paged
 * grid of that user's works, both fetched from the server. initData picks whose profile to show:
 * the intent's user id, or else the logged-in user's id. onActivityCreated wires the listeners and
 * calls onRefreshData, which re-requests the profile through bindTopViewData and fetches page one;
 * onLoadMore appends the next page. pageIndex, isClear, allCount and newsList link each request to
 * its callback: isClear decides replace versus append, and a failed page request lowers pageIndex
 * again. Comparing otherId with the logged-in id switches between own-profile and other-profile
 * mode.
 */
package com.ixberix.cnwest.all.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.BaseFragment;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.LoginUserBean;
import com.ixberix.cnwest.bean.NNewsBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.DgTools;
import com.ixberix.cnwest.common.JumpTools;
import com.ixberix.cnwest.dingge.ui.LoginActivity;
import com.ixberix.cnwest.dingge.ui.UserInfoActivity;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.cnwest.view.AnimateFirstDisplayListener;
import com.ixberix.cnwest.view.GridViewInScroll;
import com.ixberix.dingge.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserInfoFragment extends BaseFragment {
    /**
     * This instance's layout, set in initView.
     */
    public View rootView;

    private ImageView ivLeft;// 关闭按钮
    private ImageView ivUserSex;// 性别
    private TextView fansNum;// 粉丝数
    private TextView attentionNum;// 关注数
    private TextView workTotalNum;// 作品总数
    private TextView storeTotalNum;// 作品收藏数
    private ImageView ivShowUserPic;
    private TextView tvUsername;
    private Button btModify;// 修改资料按钮
    private Button btAttention;// 是否关注按钮
    private Button btMessage;//发送消息
    private Button btUserInfo;//用户资料
    private TextView tvUserGPSAddress;// gps地址
    private TextView tvUserSignature;// 个性签名
    private TextView tvSinaNickname;//新浪微博昵称
    private TextView tvWXNickname;//微信昵称
    private TextView tvUserOftenHaunted;//常出没地
    private TextView tvUserConstellation;//星座
    private TextView tvUserInterest;//兴趣爱好
    private TextView tvUserSchool;//学校

    private LinearLayout btn_userstore;//我的收藏
    private ImageView divider_userstore;//我的收藏后面的分隔线

    /**
     * Total item count reported by the server. It is stored only when a refresh response arrives
     * (isClear true) and is sent back as "allcount" with every load-more request.
     */
    private int allCount;
    private AllPaperAdapter allPaperAdapter;// 所有新闻适配器
    private List<BaseBean> newsList;// 所有新闻列表

    /**
     * One-based index of the last page requested. onLoadMore raises it before sending, and every
     * failure path in GetNewsList lowers it only while it is above 1, so page 1 is the floor.
     */
    private int pageIndex = 1;
    /**
     * Read by the GetNewsList callback when its response arrives, not when the request is sent.
     * True makes the response replace newsList and update allCount; false appends. It keeps the
     * value set by the most recent onRefreshData or onLoadMore call.
     */
    private boolean isClear = false;
    private String requestTypeid = "100";
    /**
     * Id of the profile shown. It is sent as "otherid" in both requests and compared with the
     * logged-in user's id to choose the mode. It must be non-null by the time initViewVisible or
     * bindTopViewData runs, because both call otherId.equals.
     */
    private String otherId;
    private String nickName;

    DisplayImageOptions options;// 图片配置信息

    /**
     * Argument key for isActivity. Without arguments isActivity stays true; with arguments but no
     * such key, Bundle.getBoolean yields false.
     */
    public static final String ARG_USERINFO = "isactivity";
    /**
     * Only matters on the own-profile page: when false, bindTopViewData shows the back arrow. The
     * other-profile page always shows it.
     */
    private boolean isActivity = true;
    private RelativeLayout myworks; // 我的作品界面
    private RelativeLayout otherUserInfo; // 别人用户资料界面
    private GridViewInScroll mGridViewInScroll;//我的作品(列)
    private PullToRefreshScrollView pullRefreshScrollview;// ScrollView刷新框架
    private RelativeLayout RlLoadingMore;// 加载更多条目
    private RelativeLayout RlLoadClickMore;// 点击加载更多条目
    private Handler handler;
    /**
     * Sent as "pagesize" with each page request. For example, with allcount 30 the pages hold 12,
     * 12 and 6 items, and the click-for-more row hides after the third.
     */
    private int pageSize = 12;
    /**
     * Set on the first successful profile response and not reset in this class. Later profile
     * failures then leave the shown header in place instead of switching to the reload layout.
     */
    private boolean isUserInfoShown;
    @ViewInject(R.id.reLayoutReload)
    private RelativeLayout reLayoutReload;// 重新加载布局
    @ViewInject(R.id.reLayoutLoading)
    private RelativeLayout reLayoutLoading; // 加载中
    /**
     * These labels also act as state. The edit and follow click handlers compare button text with
     * MODIFY, ATTENTION and CANCEL, so a label must match exactly what the response handler set.
     */
    private String MODIFY = "+编辑资料";
    private String ATTENTION = "+关注";
    private String CANCEL = "已关注";
    private String SENDMESSAGE = "+私信";

    /**
     * Suffix added to CommonData.SPREFRESHTIME to form both the preference file name and the key
     * of the last refresh time. GetNewsList writes it and the pull-to-refresh touch listener reads
     * it.
     */
    private final String allpaper = "allpaper";

    // 重新加载
    @OnClick(R.id.reLayoutReload)
    public void onClicktoReload(View v) {
        // Swaps the reload layout for the loading layout before refreshing. The GetNewsList and
        // profile callbacks hide the loading layout again on success.
        reLayoutLoading.setVisibility(View.VISIBLE);
        reLayoutReload.setVisibility(View.GONE);
        onRefreshData();
    }

    public interface OnArticleSelectedListener {
        public void onArticleSelected(String article);
    }

    // Network Image ImageLoader
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private DisplayImageOptions optionslist;

    ProgressDialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Full refresh. It re-requests the profile header, then asks for page 1 with isClear set, so
     * the response replaces the grid contents and resets allCount.
     */
    public void onRefreshData() {
        bindTopViewData();
        isClear = true;
        pageIndex = 1;
        JSONObject params = new JSONObject();
        try {
            params.put("otherid", otherId);
            params.put("pageindex", pageIndex);
            params.put("pagesize", pageSize);
            // When the opening intent carries a news id it is forwarded as "newsid", in both
            // refresh and load-more requests.
            if (aContext.getIntent().hasExtra(CommonData.INTENT_USER_NEWSID)) {
                params.put("newsid", aContext.getIntent().getStringExtra(CommonData.INTENT_USER_NEWSID));
            }
            new GetNewsList().execute(CommonRequestUrl.GetDGNewslistService, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the next page and appends it. It also calls bindTopViewData, so each load-more
     * re-requests the profile header too.
     */
    public void onLoadMore() {
        bindTopViewData();
        isClear = false;
        JSONObject params = new JSONObject();
        try {
            // Incremented before the params are built so the request asks for the next page. If
            // the request fails, the GetNewsList callback lowers it again, so the same page is
            // asked for on the next try.
            pageIndex++;
            params.put("otherid", otherId);
            params.put("pageindex", pageIndex);
            params.put("pagesize", pageSize);
            // allCount here is the value captured by the last refresh response, not one updated by
            // later pages.
            params.put("allcount", allCount);
            if (aContext.getIntent().hasExtra(CommonData.INTENT_USER_NEWSID)) {
                params.put("newsid", aContext.getIntent().getStringExtra(CommonData.INTENT_USER_NEWSID));
            }
            new GetNewsList().execute(CommonRequestUrl.GetDGNewslistService, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        // 未传入用户id时使用登录用户的id
        otherId = aContext.getIntent().getStringExtra(CommonData.INTENT_USER_ID);
        if (otherId == null && UtilTools.isLogin()) {
            otherId = BaseApplication.getLoginUserBean().getUserid().toString();
        }

        // Image options for the works grid. RGB_565 uses two bytes per pixel instead of four. The
        // same placeholder covers loading, empty URI and failure.
        optionslist = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_load_tran_640x640)
                .showImageForEmptyUri(R.drawable.image_load_tran_640x640)
                .showImageOnFail(R.drawable.image_load_tran_640x640).cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();


        // Avatar options. The header placeholder also covers an empty URI, which the profile
        // callback relies on when it passes "" for a missing face picture.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_load_header)
                .showImageForEmptyUri(R.drawable.image_load_header).showImageOnFail(R.drawable.image_load_header)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and looks up every view used by the handlers. reLayoutReload and
        // reLayoutLoading are not looked up here; they carry @ViewInject instead.
        rootView = inflater.inflate(R.layout.fragment_userinfo, container, false);
        mGridViewInScroll = (GridViewInScroll) rootView.findViewById(R.id.pull_refresh_grid);// 我的作品
        pullRefreshScrollview = ((PullToRefreshScrollView) rootView.findViewById(R.id.pullRefreshScrollview));
        RlLoadingMore = ((RelativeLayout) rootView.findViewById(R.id.RlLoadingMore));
        RlLoadClickMore = (RelativeLayout) rootView.findViewById(R.id.RlLoadClickMore);
        myworks = (RelativeLayout) rootView.findViewById(R.id.myworks);
        otherUserInfo = (RelativeLayout) rootView.findViewById(R.id.otherUserInfo);
        btn_userstore = (LinearLayout) rootView.findViewById(R.id.btn_userstore);
        ivShowUserPic = (ImageView) rootView.findViewById(R.id.ciShowUserPic);
        btModify = (Button) rootView.findViewById(R.id.btModify);
        btAttention = (Button) rootView.findViewById(R.id.btAttention);
        btMessage = (Button) rootView.findViewById(R.id.btMessage);
        btUserInfo = (Button) rootView.findViewById(R.id.btUserInfo);
        divider_userstore = (ImageView) rootView.findViewById(R.id.divider_userstrore);
        ivLeft = (ImageView) rootView.findViewById(R.id.ivLeft);
        ivUserSex = (ImageView) rootView.findViewById(R.id.ivUserSex);
        fansNum = (TextView) rootView.findViewById(R.id.number_fans);
        tvUsername = (TextView) rootView.findViewById(R.id.tvUsername);
        tvUserGPSAddress = (TextView) rootView.findViewById(R.id.tvUserGPSAddress);
        tvUserSignature = (TextView) rootView.findViewById(R.id.tvUserSignature);
        attentionNum = (TextView) rootView.findViewById(R.id.number_attentions);
        workTotalNum = (TextView) rootView.findViewById(R.id.number_works);
        storeTotalNum = (TextView) rootView.findViewById(R.id.number_userstrores);
        tvSinaNickname = (TextView) rootView.findViewById(R.id.tvSinaNickname);
        tvWXNickname = (TextView) rootView.findViewById(R.id.tvWXNickname);
        tvUserOftenHaunted = (TextView) rootView.findViewById(R.id.tvUserOftenHaunted);
        tvUserConstellation = (TextView) rootView.findViewById(R.id.tvUserConstellation);
        tvUserInterest = (TextView) rootView.findViewById(R.id.tvUserInterest);
        tvUserSchool = (TextView) rootView.findViewById(R.id.tvUserSchool);
        Bundle args = getArguments();
        if (args != null) {
            // Read here, so isActivity is known before bindTopViewData first runs from
            // onActivityCreated.
            isActivity = args.getBoolean(ARG_USERINFO);
        }
        return rootView;
    }

    @Override
    protected void initViewVisible() {
        // Starts in the loading state: the reload layout is hidden until a request fails.
        reLayoutReload.setVisibility(View.GONE);
        reLayoutLoading.setVisibility(View.VISIBLE);
        // 更改用户资料后进行刷新
        if (UtilTools.isLogin() && otherId.equals(BaseApplication.getLoginUserBean().getUserid().toString())) {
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
                };
            };
        }
    }

    @Override
    protected void LoadData() {

    }

    /**
     * 将数据绑定到控件上
     */
    private void bindTopViewData() {
        // Chooses the mode. Own profile: edit label set, follow, message and info buttons hidden,
        // profile fetched with the login id. Other profile: edit hidden, the other buttons and the
        // back arrow shown, profile fetched with otherId.
        if (BaseApplication.getLoginUserBean() != null
                && otherId.equals(BaseApplication.getLoginUserBean().getUserid().toString())) {
            // 本人用户资料界面
            btModify.setText(MODIFY);
            btAttention.setVisibility(View.GONE);
            btMessage.setVisibility(View.GONE);
            btUserInfo.setVisibility(View.GONE);
            if (!isActivity) {
                // 显示返回键
                ivLeft.setVisibility(View.VISIBLE);
            }
            // Own-profile request, handled by GetDGUserinfoService(false), which also refreshes
            // the cached LoginUserBean counts.
            initSelfData();
        } else {
            // 他人用户资料界面
            btModify.setVisibility(View.GONE);
            btAttention.setVisibility(View.VISIBLE);
            btMessage.setVisibility(View.VISIBLE);
            ivLeft.setVisibility(View.VISIBLE);
            btUserInfo.setVisibility(View.VISIBLE);
            // Other-profile request, handled by GetDGUserinfoService(true), which sets the follow
            // button's text and style from "isattention".
            initOtherData();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoadData();
        // The adapter holds this same list instance, so GetNewsList's clear and addAll followed by
        // notifyDataSetChanged update the grid directly. newsList must be created here before
        // onRefreshData sends the first request.
        newsList = new ArrayList<BaseBean>();
        allPaperAdapter = new AllPaperAdapter(aContext, mInflater, newsList);
        mGridViewInScroll.setAdapter(allPaperAdapter);
        // Keeps the grid inside the ScrollView from taking focus. Without this the ScrollView can
        // jump to the grid, which is why scrollTo(0, 0) follows.
        mGridViewInScroll.setFocusable(false); // 防止出现getFoucus
        pullRefreshScrollview.scrollTo(0, 0);// 滚动到顶部
        onRefreshData();
        // 用户资料
        btUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button and the works button toggle between the same two panels, showing
                // one and hiding the other.
                myworks.setVisibility(View.GONE);
                otherUserInfo.setVisibility(View.VISIBLE);
            }
        });

        // 点击加载更多条目监听
        RlLoadClickMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLoadMore();
            }
        });

        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        pullRefreshScrollview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each touch, reads the stored last-refresh time ("从未刷新" when none is stored)
                // and shows it as the pull header's time difference with the "前" suffix.
                String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME
                        + allpaper, CommonData.SPREFRESHTIME + allpaper,
                        "从未刷新");
                pullRefreshScrollview.getLoadingLayoutProxy().setLastUpdatedLabel(
                        DateHelper.cntTimeDifference(oldRefreshTime, "前"));
                // Returns false so the pull-to-refresh view still handles the touch itself.
                return false;
            }
        });
        pullRefreshScrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                onRefreshData();
            }
        });

        pullRefreshScrollview.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    default:
                        // Load-more by scrolling is checked only when the finger lifts, not on
                        // every move event.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // pageIndex > 0 is always true, since pageIndex starts at 1 and is only
                            // lowered while above 1. The "click for more" row shows only while no
                            // request is pending and more rows remain.
                            if (pageIndex > 0 && RlLoadClickMore.getVisibility() == View.VISIBLE) {
                                ScrollView scrollView = (ScrollView) v;
                                View view = scrollView.getChildAt(0);
                                // Bottom-reached test: the content height is no larger than the
                                // scroll offset plus the visible height. For example, content 2000
                                // px, view 800 px and scrollY 1200 gives 2000 <= 2000, so the next
                                // page loads.
                                if (view.getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight()) {
                                    // 是否显示加载更多条目
                                    RlLoadingMore.setVisibility(View.VISIBLE);
                                    onLoadMore();
                                }
                            }
                        }
                        return false;
                }
            }
        });

        // 编辑资料
        btModify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                TextView modifyText = (TextView) v;
                // Acts only when the button shows MODIFY, which bindTopViewData sets on the
                // own-profile page.
                if (modifyText.getText().toString().equals(MODIFY)) {
                    intent = new Intent(aContext, UserInfoActivity.class);
                    // Started from the fragment with request code 7, so the result returns to this
                    // fragment's onActivityResult and refreshes the page when it is RESULT_OK.
                    startActivityForResult(intent, 7);
                }
            }
        });

        // 加关注或取消关注
        btAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's text tells which action applies. ATTENTION means not yet followed
                // and CANCEL means followed; the profile response sets it from "isattention".
                if (btAttention.getText().toString().equals(ATTENTION)) {
                    if (UtilTools.isLogin()) {
                        // The button is passed along with the user id so DgTools can act on it
                        // directly.
                        DgTools.AddAttention(aContext, otherId, btAttention);
                    } else {
                        // When not logged in, a confirm dialog offers the login screen. Its
                        // negative button does nothing.
                        ViewTools.showConfirm(aContext, "", "登录后才能关注", "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(aContext, LoginActivity.class);
                                // Login is started from the hosting activity with request code 7,
                                // not from this fragment.
                                aContext.startActivityForResult(intent, 7);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                } else if (btAttention.getText().toString().equals(CANCEL)) {
                    DgTools.RemoveAttention(aContext, otherId, btAttention);
                }
            }
        });

        // 发送私信
        btMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending a message needs both ids. The sender is the logged-in user and the
                // recipient is otherId, with nickName passed along.
                if (UtilTools.isLogin()) {
                    JumpTools.JumpToSendMessage(aContext, BaseApplication.getLoginUserBean().getUserid().toString(),
                            otherId, nickName);
                } else {
                    ViewTools.showConfirm(aContext, "", "登录后才能发送私信", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(aContext, LoginActivity.class);
                            aContext.startActivityForResult(intent, 7);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
            }
        });

        rootView.findViewById(R.id.btn_fans).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fans and attention lists are opened for otherId, so they follow whichever
                // profile is shown.
                JumpTools.JumpToShowUserFansList(aContext, otherId);
            }
        });

        rootView.findViewById(R.id.btn_works).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myworks.setVisibility(View.VISIBLE);
                otherUserInfo.setVisibility(View.GONE);
            }
        });

        rootView.findViewById(R.id.btn_attention).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JumpTools.JumpToShowUserAttentionPeopleList(aContext, otherId);
            }
        });

        rootView.findViewById(R.id.btn_userstore).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes no user id. initOtherData hides this entry on other users' profiles.
                JumpTools.JumpToShowUserStore(aContext);
            }
        });
    }

    /**
     * 从服务器端得到登陆用户信息
     */
    private void initSelfData() {
        JSONObject params = new JSONObject();
        // Runs before the own-profile request is sent.
        FragmentSecond.reLoadViewData();
        try {
            // Uses the login id rather than otherId. Both are equal here, because bindTopViewData
            // calls this only when they match.
            params.put("otherid", BaseApplication.getLoginUserBean().getUserid());
            new GetDGUserinfoService(false).execute(CommonRequestUrl.GetDGUserinfoService, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从服务器端得到他人用户信息
     */
    private void initOtherData() {
        JSONObject params = new JSONObject();
        // The collection entry and its divider appear only on the own profile.
        btn_userstore.setVisibility(View.GONE);
        divider_userstore.setVisibility(View.GONE);
        try {
            params.put("otherid", otherId);
            new GetDGUserinfoService(true).execute(CommonRequestUrl.GetDGUserinfoService, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 7 is the one used for the edit-profile and login screens. Only a RESULT_OK
        // answer reloads both the header and page 1.
        if (resultCode == Activity.RESULT_OK && requestCode == 7) {
            onRefreshData();
        }
    }

    /**
     * Profile request. The isother flag chosen by the caller decides whether the response styles
     * the follow button or updates the cached login user.
     */
    class GetDGUserinfoService extends BaseRequestPost {

        public GetDGUserinfoService(final boolean isother) {
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    // Hides the reload layout when the request starts.
                    reLayoutReload.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Stops the pull-to-refresh spinner on every success response, whatever the
                    // result code.
                    pullRefreshScrollview.onRefreshComplete();
                    try {
                        JSONObject jsonResult = new JSONObject(responseInfo.result);
                        // The "result" code picks the branch: "1" fills the header, "2" shows the
                        // reload layout and the server's message, "3" shows the reload layout and
                        // a server-error toast.
                        if (jsonResult != null && "1".equals(jsonResult.getString("result"))) {
                            isUserInfoShown = true;
                            reLayoutLoading.setVisibility(View.GONE);
                            if (isother) {
                                // 他人信息是否已关注
                                if ("1".equals(jsonResult.getString("isattention"))) {
                                    // Already followed: CANCEL label with the pressed background.
                                    // The else branch restores the ATTENTION label with the green
                                    // style.
                                    btAttention.setText(CANCEL);
                                    btAttention.setBackgroundResource(R.drawable.user_info_pressed);
                                    btAttention
                                            .setTextColor(aContext.getResources().getColor(R.color.login_bg));
                                } else {
                                    btAttention.setBackgroundResource(R.drawable.user_green_transparent);
                                    btAttention.setTextColor(aContext.getResources().getColor(R.color.white));
                                    btAttention.setText(ATTENTION);
                                }
                            } else {
                                // 登陆用户信息
                                LoginUserBean lub = BaseApplication.getLoginUserBean();
                                if (lub != null) {
                                    lub.setSupportnum(jsonResult.getString("supportnum")); // 被关注数(别人有多少关注您)
                                    lub.setAttentionnum(jsonResult.getString("attentionnum")); // 关注数(您有多少关注别人)
                                    lub.setPronum(jsonResult.getString("pronum")); // 作品数
                                    lub.setFacepicurl(jsonResult.getString("facepicurl")); // 头像
                                    if (jsonResult.has("collectionnum")) {
                                        lub.setCollectionnum(jsonResult.getString("collectionnum")); // 作品收藏数
                                    } else {
                                        lub.setCollectionnum("0");
                                    }
                                    if (jsonResult.has("address")) {
                                        lub.setAddress(jsonResult.getString("address")); // 地址
                                    }
                                    if (jsonResult.has("descriptions")) {
                                        lub.setDescriptions(jsonResult.getString("descriptions")); // 个性签名
                                    }
                                }
                                btModify.setText(MODIFY);
                            }

                            //0为女
                            if (jsonResult.has("sex") && Integer.parseInt(jsonResult.getString("sex")) == 0) {
                                ivUserSex.setBackgroundResource(R.drawable.sex_girl);
                            } else {
                                ivUserSex.setBackgroundResource(R.drawable.sex_boy);
                            }

                            // A missing or empty URL passes "" to the image loader, which then
                            // shows the empty-URI placeholder from options.
                            if (jsonResult.has("facepicurl")
                                    && jsonResult.getString("facepicurl") != null
                                    && !jsonResult.getString("facepicurl").equals(""))
                                imageLoader.displayImage((jsonResult.getString("facepicurl")), ivShowUserPic,
                                        options, animateFirstListener);
                            else
                                imageLoader.displayImage("", ivShowUserPic, options,
                                        animateFirstListener);

                            // Shows the nickname when the key is present, otherwise the username.
                            if(jsonResult.has("nickname")){
                                tvUsername.setText(jsonResult.getString("nickname"));// 用户名
                            }else{
                                tvUsername.setText(jsonResult.getString("username"));// 用户名
                            }
                            if (jsonResult.has("address"))
                                tvUserGPSAddress.setText(jsonResult.getString("address"));// gps地址
                            if (jsonResult.has("descriptions"))
                                tvUserSignature.setText(jsonResult.getString("descriptions"));// 个性签名
                            if (jsonResult.has("sinaweibo"))
                                tvSinaNickname.setText(jsonResult.getString("sinaweibo"));//新浪微博昵称
                            if (jsonResult.has("wechat"))
                                tvWXNickname.setText(jsonResult.getString("wechat"));//微信昵称
                            if (jsonResult.has("school"))
                                tvUserSchool.setText(jsonResult.getString("school"));//学校
                            if (jsonResult.has("hobby"))
                                tvUserInterest.setText(jsonResult.getString("hobby"));
                            if (jsonResult.has("constellation"))
                                tvUserConstellation.setText(jsonResult.getString("constellation"));
                            if (jsonResult.has("normaladdr"))
                                tvUserOftenHaunted.setText(jsonResult.getString("normaladdr"));//常出没地

                            // These three keys are read without has(), so a response missing any
                            // of them throws. The header may already be partly filled when the
                            // catch block runs.
                            fansNum.setText(jsonResult.getString("supportnum"));// 用户粉丝数
                            attentionNum.setText(jsonResult.getString("attentionnum"));// 用户关注的人的数目
                            workTotalNum.setText(jsonResult.getString("pronum"));// 用户作品数目
                            if (jsonResult.has("collectionnum"))
                                storeTotalNum.setText(jsonResult.getString("collectionnum"));
                            else
                                storeTotalNum.setText("0");// 作品收藏数
                        }
                        if (jsonResult != null && "2".equals(jsonResult.getString("result"))) {
                            reLayoutLoading.setVisibility(View.GONE);
                            reLayoutReload.setVisibility(View.VISIBLE);
                            ViewTools.showShortToast(aContext, jsonResult.getString("message"));
                        }
                        if (jsonResult != null && "3".equals(jsonResult.getString("result"))) {
                            ViewTools.showShortToast(aContext, "服务器错误");
                            reLayoutLoading.setVisibility(View.GONE);
                            reLayoutReload.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The reload layout appears only if no profile has ever been shown, so a
                        // failed re-fetch keeps existing data on screen.
                        if (!isUserInfoShown) {
                            reLayoutLoading.setVisibility(View.GONE);
                            reLayoutReload.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    pullRefreshScrollview.onRefreshComplete();
                    if (!isUserInfoShown) {
                        reLayoutLoading.setVisibility(View.GONE);
                        reLayoutReload.setVisibility(View.VISIBLE);
                    }
                    // A transport failure always shows the toast. The reload layout replaces the
                    // loading layout only before the first successful profile.
                    ViewTools.showShortToast(aContext, "获取信息失败");
                }
            });
        }
    }

    /**
     * 获取所有新闻列表
     *
     */
    private class GetNewsList extends BaseRequestPost {

        /**
         * Page request for the works grid. Its callbacks read isClear, pageIndex and newsList as
         * they stand when the response arrives.
         */
        public GetNewsList() {
            super(mHttpUtils, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    reLayoutReload.setVisibility(View.GONE);
                    // While a request is pending the click-for-more row is hidden. The
                    // scroll-to-bottom touch check needs that row visible, so no second page
                    // request can start until this one finishes.
                    RlLoadingMore.setVisibility(View.VISIBLE);
                    RlLoadClickMore.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Each response first clears the loading indicators and restores the
                    // click-for-more row; later branches may hide it again.
                    reLayoutLoading.setVisibility(View.GONE);
                    RlLoadingMore.setVisibility(View.GONE);
                    RlLoadClickMore.setVisibility(View.VISIBLE);
                    try {
                        if (responseInfo.result != null) {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
                                // On a refresh, the old items are dropped and allCount is stored
                                // before the new page is added.
                                if (isClear && newsList != null) {
                                    newsList.clear();
                                    allCount = jsonObject.getInt("allcount");
                                }
                                // The refresh time is saved only when the list is empty before
                                // adding, that is after a refresh clears it or on the first load.
                                if (newsList == null || newsList.size() == 0) {
                                    UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME
                                                    + allpaper, CommonData.SPREFRESHTIME + allpaper,
                                            DateHelper.getNow());
                                }
                                // The "list" array is converted to NNewsBean items and appended.
                                // notifyDataSetChanged then redraws the grid from the shared list.
                                newsList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"),
                                        new NNewsBean(), NNewsBean.class));
                                allPaperAdapter.notifyDataSetChanged();
                                // More pages remain while the server total exceeds what is loaded.
                                // With allcount 30 and 24 loaded the row stays; at 30 loaded it
                                // hides.
                                if (jsonObject.getInt("allcount") > newsList.size()) {
                                    RlLoadingMore.setVisibility(View.GONE);
                                    RlLoadClickMore.setVisibility(View.VISIBLE);
                                } else {
                                    RlLoadingMore.setVisibility(View.GONE);
                                    RlLoadClickMore.setVisibility(View.GONE);
                                }
                            } else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
                                // A rejected page lowers pageIndex so the next load-more asks for
                                // the same page again. For example, a failed page 3 leaves
                                // pageIndex at 2.
                                if (pageIndex > 1) {
                                    pageIndex--;
                                }
                                ViewTools.showShortToast(aContext, jsonObject.getString("message"));
                            } else if (UtilTools.getJSONString("result", jsonObject).equals("3")) {
                                if (pageIndex > 1) {
                                    pageIndex--;
                                }
                                ViewTools.showShortToast(aContext, "服务器错误");
                            }
                        } else {
                            // A null body is treated as a failed page: pageIndex is lowered and no
                            // toast is shown.
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        }
                    } catch (Exception e) {
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        // Parse errors also lower pageIndex. The reload layout appears only when
                        // the list holds at most one item; otherwise the loaded works stay visible
                        // with the click-for-more row.
                        if (newsList.size() > 1) {
                            reLayoutReload.setVisibility(View.GONE);
                        } else {
                            reLayoutReload.setVisibility(View.VISIBLE);
                        }
                        ViewTools.showShortToast(aContext, "获取数据失败");
                        RlLoadClickMore.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    // Network failure uses the same size test. With more than one item loaded, the
                    // click-for-more row allows a retry; otherwise the full reload layout replaces
                    // it.
                    if (newsList.size() > 1) {
                        reLayoutLoading.setVisibility(View.GONE);
                        reLayoutReload.setVisibility(View.GONE);
                        RlLoadClickMore.setVisibility(View.VISIBLE);
                    } else {
                        reLayoutLoading.setVisibility(View.GONE);
                        reLayoutReload.setVisibility(View.VISIBLE);
                        RlLoadClickMore.setVisibility(View.GONE);
                    }
                    ViewTools.showShortToast(aContext, "网络出错");
                }
            });
        }
    }
}
