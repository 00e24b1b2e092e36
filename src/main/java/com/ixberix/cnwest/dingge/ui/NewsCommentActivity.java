/*
 * Shows the comment threads of the item identified by newsId in a pull-to-refresh list, and lets a
 * logged-in user post, reply to, support and copy comments. A refresh or a load-more sends a paged
 * request through GetCommentlist. Parsing page 1 also triggers GetHotCommentlist, whose threads
 * are put in front of the latest ones in the shared AllCommentsList that CommentAdapter renders.
 * Each thread is a list of NCommentBean: its last element is the row's main comment, and the
 * earlier ones are nested above it as numbered floors. Tapping a comment's text stores it in
 * currentCommBean and opens a QuickAction menu whose items act on that bean; the reply bar posts
 * through AddOneComment, using currentCommBean as parent when it is set.
 */
package com.ixberix.cnwest.dingge.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvetix.android.common.util.DateHelper;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.LoginUserBean;
import com.ixberix.cnwest.bean.NCommentBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.CommonStaticData;
import com.ixberix.cnwest.common.PointUtil;
import com.ixberix.cnwest.tools.NStringTools;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.cnwest.view.ActionItem;
import com.ixberix.cnwest.view.QuickAction;
import com.ixberix.dingge.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsCommentActivity extends BaseActivity {
    private Intent intent;
    private String newsId, newsTitle;
    /**
     * Page last requested. onRefreshData resets it to 1 and onLoadMore increments it before
     * sending. The fetch callbacks step it back by one when a page above 1 fails, so a retry asks
     * for the same page again.
     */
    private int pageIndex = 1;
    private PullToRefreshListView mPullRefreshListView;
    private ListView commentListView;
    private CommentAdapter commentAdapter;
    private Button btnLeft;
    private ImageButton btnAddCom;
    private EditText etComConetnt;
    private RelativeLayout rlreload, rlloading, rldatahint;
    private RelativeLayout loadingFooter;
    private LinearLayout includeReply;
    /**
     * Set true by onRefreshData and false by onLoadMore. Both fetch callbacks clear their lists on
     * success only while it is true, so a refresh replaces the content and a load-more appends to
     * it.
     */
    private boolean isClear = false;
    private boolean isFirstLoad = false;
    private ImageButton btnReply, btnCancel;
    /**
     * Backing list of CommentAdapter, holding hot threads first and then latest threads. Every
     * adapter created here gets this same object, so the fetch callbacks edit it in place and then
     * notify.
     */
    private List<List<BaseBean>> AllCommentsList = null;
    /**
     * Hot threads from the last GetHotCommentlist success. Its size tells CommentAdapter where the
     * latest section starts, and it is subtracted when deciding whether more pages exist.
     */
    private List<List<BaseBean>> AllHotCommentsList = null;
    /**
     * Latest threads parsed from a response that arrived while AllCommentsList was empty; later
     * pages are appended straight to AllCommentsList instead.
     */
    private List<List<BaseBean>> AllNewsCommentsList = null;

    /**
     * Written by the text click listeners in CommentAdapter and set to null by btnReply. It is
     * read by the QuickAction items and by btnAddCom, which sends its id as parentid.
     */
    NCommentBean currentCommBean;// 当前选中的评论
    int clickNewitem;

    private QuickAction mQuickAction;
    /**
     * Action ids given to the three ActionItems and matched in the QuickAction click listener.
     */
    private static final int ID_DING = 1;
    private static final int ID_COPY = 2;
    private static final int ID_RPLY = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, and the window resizes when the keyboard opens so the reply
        // bar stays visible above it.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // initBindData reads commentListView and AllCommentsList, which are assigned only in
        // initView and initData, so those must have run before this point.
        initBindData();
        // The first page is requested right away; GetCommentlist's callbacks hide rlloading on
        // both success and failure.
        onRefreshData();
        initQuickAction();
        btnLeft.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                NewsCommentActivity.this.aContext.finish();
            }
        });
        // rlreload is made visible by the fetch callbacks only when fewer than two threads are
        // held, so this listener is the retry path for an empty or nearly empty list.
        rlreload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rlloading.setVisibility(View.VISIBLE);
                onRefreshData();
            }
        });
        // Tapping the footer and reaching the last item both go through onLoadMore, whose
        // footer-enabled check decides whether a request is actually sent.
        loadingFooter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onLoadMore();
            }
        });
        mPullRefreshListView
                .setOnRefreshListener(new OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        onRefreshData();
                    }
                });
        // On each touch, the pull header's label is refreshed from the time saved by the last
        // successful GetCommentlist, keyed per news id, falling back to "从未刷新" when nothing is
        // saved. The keyboard and reply bar are closed too. Returning false leaves the event to
        // the list, so scrolling and item clicks still work.
        commentListView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                String dateString = UtilTools.getStringSharedPreferences(
                        aContext, CommonData.SPREFRESHTIME + "comment" + newsId,
                        CommonData.SPREFRESHTIME + "comment" + newsId, "从未刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        DateHelper.cntTimeDifference(
                                dateString, "前"));
                InputMethodManager imm = (InputMethodManager) NewsCommentActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etComConetnt.getWindowToken(), 0);
                includeReply.setVisibility(View.GONE);
                return false;
            }
        });
        mPullRefreshListView
                .setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        onLoadMore();
                    }
                });
        // 回复
        btnReply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A guest gets a confirm dialog whose positive button opens LoginActivity, and the
                // reply bar stays hidden.
                if (!UtilTools.isLogin()) {
                    ViewTools.showConfirm(aContext, "",
                            "登录后才能发表评论哦", "登录", "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                        int arg1) {
                                    Intent loginIntent = new Intent(
                                            aContext,
                                            LoginActivity.class);
                                    startActivity(loginIntent);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    return;
                }
                // Clearing the selection makes the next post a top-level comment with no parentid,
                // unlike the QuickAction reply item, which keeps currentCommBean.
                currentCommBean = null;
                includeReply.setVisibility(View.VISIBLE);
                includeReply.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) NewsCommentActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the current keyboard state rather than forcing the
                // keyboard open.
                inputManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) NewsCommentActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etComConetnt.getWindowToken(), 0);
                includeReply.setVisibility(View.GONE);
                includeReply.setFocusable(false);
            }
        });
        btnAddCom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (UtilTools.isLogin()) {
                    // When validateDataIsNull returns true for the content field, the post is
                    // abandoned before any request is built.
                    if (ViewTools.validateDataIsNull(aContext,
                            etComConetnt, "评论内容")) {
                        return;
                    }

                    // The request body carries the logged-in user's id and name from
                    // BaseApplication, the location values held in CommonStaticData, the news id
                    // and title from the intent, and the typed text.
                    JSONObject params = new JSONObject();
                    try {
                        LoginUserBean userBean = BaseApplication
                                .getLoginUserBean();
                        params.put("userid",
                                userBean.getUserid());
                        params.put("name",
                                userBean.getUsername());
                        params.put("coordinate",
                                CommonStaticData.LOCATION_COORDINATE);
                        params.put("location",
                                CommonStaticData.LOCATION_ADDRESS);
                        params.put("newsid", newsId);
                        params.put("newstitle", newsTitle);
                        params.put("content", etComConetnt
                                .getText().toString());
                        // Present only when a comment was chosen through the QuickAction reply
                        // item, in which case the server gets that comment's id as the parent.
                        if (currentCommBean != null) {
                            params.put("parentid",
                                    currentCommBean.getId());
                        }
                        new AddOneComment().execute(
                                CommonRequestUrl.AddCommentService,
                                params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    InputMethodManager imm = (InputMethodManager) NewsCommentActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            etComConetnt.getWindowToken(), 0);

                    // Posting stays disabled until AddOneComment's reply makes the button
                    // clickable again.
                    btnAddCom.setClickable(false);
                    includeReply.setVisibility(View.GONE);
                } else {
                    // Same login prompt as btnReply, with different button labels.
                    ViewTools.showConfirm(aContext, "",
                            "登录后才能发表评论哦", "去登录", "不需要",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                        int arg1) {
                                    Intent loginIntent = new Intent(
                                            aContext,
                                            LoginActivity.class);
                                    startActivity(loginIntent);
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Both extras are required: getSerializableExtra returns null for a missing key, and
        // calling toString on that throws, so the activity cannot start without them.
        intent = this.getIntent();
        newsId = intent.getSerializableExtra(CommonData.INTENT_NEWS_ID)
                .toString();
        newsTitle = intent.getSerializableExtra(CommonData.INTENT_NEWS_TITLE)
                .toString();
        // The lists are created here because initBindData and both fetch callbacks call clear, add
        // and addAll on them directly.
        AllCommentsList = new ArrayList<List<BaseBean>>();
        AllNewsCommentsList = new ArrayList<List<BaseBean>>();
        AllHotCommentsList = new ArrayList<List<BaseBean>>();
    }

    @Override
    protected void initViewVisible() {
    }

    @Override
    protected void LoadData() {
    }

    /**
     * Builds the single popup menu shared by every comment row. Rows show it anchored on the
     * tapped text view and then set currentCommBean, and the listener dispatches on the action id
     * rather than on the position.
     */
    public void initQuickAction() {
        ActionItem dingItem = new ActionItem(ID_DING, "顶",
                getResources().getDrawable(R.drawable.ic_add));
        ActionItem copyItem = new ActionItem(ID_COPY, "复制",
                getResources().getDrawable(R.drawable.ic_accept));
        ActionItem replyItem = new ActionItem(ID_RPLY, "回复",
                getResources().getDrawable(R.drawable.ic_reply));

        mQuickAction = new QuickAction(this);

        mQuickAction.addActionItem(dingItem);
        mQuickAction.addActionItem(copyItem);
        mQuickAction.addActionItem(replyItem);
        mQuickAction
                .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction quickAction, int pos,
                            int actionId) {
                        if (actionId == ID_DING) {
                            // addCommentId both checks and records. On a first support it writes
                            // the id to SharedPreferences before the request is sent and returns
                            // false; any later tap on the same comment returns true and only shows
                            // a toast.
                            boolean alreadyRecorded = addCommentId(
                                    aContext,
                                    currentCommBean.getId().toString());
                            if (alreadyRecorded) {
                                ViewTools.showLongToast(aContext,
                                        "您已经顶过此条跟帖了...");
                            } else {
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("id",
                                            currentCommBean.getId());
                                    new AddSurpportComment()
                                            .execute(
                                                    CommonRequestUrl.SupportCommentService,
                                                    params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (actionId == ID_COPY) {
                            // Copies the selected comment's text, then reads the clipboard back to
                            // decide which toast to show.
                            ClipboardManager cmb = (ClipboardManager) aContext
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(currentCommBean
                                    .getContent());
                            if (cmb.getText() != null) {
                                ViewTools.showShortToast(aContext,
                                        "复制成功");
                            } else {
                                ViewTools.showShortToast(aContext,
                                        "复制失败");
                            }
                        } else if (actionId == ID_RPLY) {
                            // A logged-in user gets the reply bar with currentCommBean still set
                            // to the tapped comment, so the post is sent as a reply to it.
                            if (!UtilTools.isLogin()) {
                                ViewTools
                                        .showConfirm(
                                                aContext,
                                                "",
                                                "登录后才能发表评论哦",
                                                "登录",
                                                "取消",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface arg0,
                                                            int arg1) {
                                                        Intent loginIntent = new Intent(
                                                                aContext,
                                                                LoginActivity.class);
                                                        startActivity(loginIntent);
                                                    }
                                                },
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                            } else {
                                includeReply.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                });
    }

    @Override
    protected void initView() {
        // Builds the views before anything uses them. The loading footer is added to the inner
        // ListView under the pull-to-refresh wrapper. getMoreFooterView is called here while
        // loadingFooter is still null, with mode 2, and the view it returns is the one every later
        // call passes back in.
        setContentView(R.layout.activity_comment);
        btnLeft = ((Button) findViewById(R.id.btnLeft));
        btnLeft.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tvCenterTitle)).setText("跟帖");
        mPullRefreshListView = ((PullToRefreshListView) findViewById(R.id.pull_refresh_list));
        mPullRefreshListView.setShowIndicator(false);

        rlreload = ((RelativeLayout) findViewById(R.id.rlreload));
        rlloading = ((RelativeLayout) findViewById(R.id.rlloading));
        rldatahint = ((RelativeLayout) findViewById(R.id.rldatahint));

        commentListView = mPullRefreshListView.getRefreshableView();
        loadingFooter = ViewTools.getMoreFooterView(aContext,
                2, loadingFooter);
        commentListView.addFooterView(loadingFooter);
        btnReply = ((ImageButton) findViewById(R.id.btnReply));
        btnCancel = ((ImageButton) findViewById(R.id.btnCancel));
        includeReply = ((LinearLayout) findViewById(R.id.includeReply));
        btnAddCom = ((ImageButton) findViewById(R.id.btnAddCom));
        etComConetnt = ((EditText) findViewById(R.id.etComConetnt));
    }

    private void initBindData() {
        // The adapter keeps a reference to AllCommentsList, so the callbacks only edit that list
        // and call notifyDataSetChanged.
        commentAdapter = new CommentAdapter(aContext,
                AllCommentsList);
        commentListView.setAdapter(commentAdapter);
    }

    /**
     * Requests page 1 with 8 threads per page and floors included. Resetting pageIndex and setting
     * isClear makes the success callback clear all three lists and fetch the hot threads again.
     */
    public void onRefreshData() {
        pageIndex = 1;
        isClear = true;
        isFirstLoad = true;
        JSONObject params = new JSONObject();
        try {
            params.put("newsid", newsId);
            params.put("pageindex", pageIndex);
            params.put("hasfloor", 1);
            params.put("pagesize", 8);
            new GetCommentlist().execute(
                    CommonRequestUrl.GetCommentService,
                    params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the same service for recommended threads of this news id, without a page index or size.
     * It is called only from GetCommentlist's success while pageIndex is 1.
     */
    public void LoadHotCom() {
        JSONObject params = new JSONObject();
        try {
            params.put("newsid", newsId);
            params.put("hasfloor", 1);
            params.put("isrecommend", 1);
            new GetHotCommentlist().execute(
                    CommonRequestUrl.GetCommentService,
                    params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without a request while the footer is disabled. Otherwise pageIndex moves to the
     * next page before sending (for example from 1 to 2), and isClear is false so the response is
     * appended.
     */
    public void onLoadMore() {
        if (!loadingFooter.isEnabled()) return;
        isClear = false;
        isFirstLoad = false;
        JSONObject params = new JSONObject();
        try {
            pageIndex++;
            params.put("newsid", newsId);
            params.put("hasfloor", 1);
            params.put("pageindex", pageIndex);
            params.put("pagesize", 8);
            new GetCommentlist().execute(
                    CommonRequestUrl.GetCommentService,
                    params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page of latest threads. onStart hides the reload panel and sets the footer to
     * mode 1. Success and failure both end the pull refresh, hide the loading panel and put the
     * footer back to mode 2 before looking at the result.
     */
    private class GetCommentlist extends BaseRequestPost {
        public GetCommentlist() {
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    rlreload.setVisibility(View.GONE);
                    ViewTools.getMoreFooterView(aContext,
                            1, loadingFooter);
                }

                public void onSuccess(ResponseInfo<String> responseInfo) {
                    mPullRefreshListView.onRefreshComplete();
                    rlloading.setVisibility(View.GONE);
                    ViewTools.getMoreFooterView(aContext,
                            2, loadingFooter);
                    try {
                        if (responseInfo.result != null) {
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            if (UtilTools.getJSONString(
                                    "result",
                                    jsonObject).equals(
                                    "1")) {
                                // The success time is saved under the same per-news key that the
                                // touch listener reads for the last-updated label.
                                UtilTools
                                        .setStringSharedPreferences(
                                                aContext,
                                                CommonData.SPREFRESHTIME
                                                        + "comment"
                                                        + newsId,
                                                CommonData.SPREFRESHTIME
                                                        + "comment"
                                                        + newsId,
                                                DateHelper
                                                        .getNow());
                                // A refresh drops everything, hot threads included, because
                                // LoadHotCom below refetches them and prepends them again.
                                if (isClear) {
                                    AllCommentsList.clear();
                                    AllNewsCommentsList.clear();
                                    AllHotCommentsList.clear();
                                }
                                // Hot threads are requested while page 1 is being parsed. Their
                                // callback runs later and inserts them at index 0 of
                                // AllCommentsList, ahead of the latest threads added here.
                                if (pageIndex == 1) {
                                    LoadHotCom();
                                }
                                // AllCommentsList is empty after a refresh cleared it, and then
                                // the page goes through AllNewsCommentsList before being copied
                                // in; otherwise the page's threads are appended one by one.
                                if (AllCommentsList == null
                                        || AllCommentsList.size() == 0) {
                                    AllNewsCommentsList.clear();
                                    // Each element of the list array is itself an array of
                                    // comments forming one thread. Each is parsed into
                                    // NCommentBeans and reversed, so the element the response gave
                                    // first ends up last, which is the one CommentAdapter shows as
                                    // the main comment.
                                    JSONArray arrayObjects = jsonObject.getJSONArray("list");
                                    for (int i = 0; i < arrayObjects.length(); i++) {
                                            List<BaseBean> commentList = UtilTools
                                                    .getListFromJSONArray(
                                                            new JSONArray(arrayObjects.get(i).toString()),
                                                            new NCommentBean(),
                                                            NCommentBean.class);
                                            Collections.reverse(commentList);
                                            AllNewsCommentsList.add(commentList);    
                                    }
                                    
                                    AllCommentsList.addAll(AllNewsCommentsList);
                                } else {
                                    JSONArray arrayObjects =  jsonObject.getJSONArray("list");
                                    for (int i = 0; i < arrayObjects.length(); i++) {
                                        List<BaseBean> commentList = UtilTools
                                                .getListFromJSONArray(
                                                        new JSONArray(arrayObjects.get(i).toString()),
                                                        new NCommentBean(),
                                                        NCommentBean.class);
                                        // Later pages land after the threads already held, so hot
                                        // threads stay at the front of the list.
                                        Collections.reverse(commentList);
                                        AllCommentsList.add(commentList);
                                    }
                                    
                                }
                                commentAdapter.notifyDataSetChanged();
                                // More pages are offered while the server's allcount is larger
                                // than the number of latest threads held here.
                                int allCount = jsonObject.getInt("allcount");
                                // Example: with allcount 20, and 10 threads held of which 2 are
                                // hot, 20 > 8 keeps the footer in mode 2. With allcount 8 and 8
                                // latest threads held, the footer switches to mode 4. On page 1
                                // the hot list has just been cleared, so nothing is subtracted.
                                if (allCount > AllCommentsList
                                        .size() - AllHotCommentsList.size()) {
                                    ViewTools.getMoreFooterView(
                                            aContext,
                                            2,
                                            loadingFooter);
                                } else {
                                    ViewTools.getMoreFooterView(aContext,
                                            4, loadingFooter);
                                }
                                // rldatahint is shown only while no thread is held.
                                if (AllCommentsList == null
                                        || AllCommentsList.size() == 0) {
                                    rldatahint
                                            .setVisibility(View.VISIBLE);
                                } else {
                                    rldatahint
                                            .setVisibility(View.GONE);
                                }
                            } else if (UtilTools
                                    .getJSONString(
                                            "result",
                                            jsonObject)
                                    .equals("2")) {
                                // Result "2" switches the footer to mode 4 without touching the
                                // lists.
                                ViewTools.getMoreFooterView(aContext,
                                        4, loadingFooter);
                            }
                        } else {
                            // A null body undoes a load-more's pageIndex increment so the next
                            // attempt asks for the same page; page 1 stays at 1.
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        }
                    } catch (Exception e) {
                        // A parse error is handled like a network failure: the page index is
                        // rolled back, the reload panel appears only when fewer than two threads
                        // are held, and a failure toast is shown.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        if (AllCommentsList
                                .size() > 1) {
                            rlreload.setVisibility(View.GONE);
                        } else {
                            rlreload.setVisibility(View.VISIBLE);
                        }
                        ViewTools.showShortToast(aContext,
                                "获取数据失败");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mPullRefreshListView.onRefreshComplete();
                    rlloading.setVisibility(View.GONE);
                    ViewTools.getMoreFooterView(aContext,
                            2, loadingFooter);
                    // Rolling back keeps pageIndex on the last page received; a failed request for
                    // page 3, for example, leaves it at 2.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    // With zero or one thread held, rlreload is shown so the user can retry the
                    // first page. Otherwise the existing list stays and only a toast appears.
                    if (AllCommentsList.size() > 1) {
                        rlreload
                                .setVisibility(View.GONE);
                    } else {
                        rlreload.setVisibility(View.VISIBLE);
                    }
                    ViewTools.showShortToast(aContext,
                            "获取数据失败");
                }
            });
        }
    }

    /**
     * Fetches the recommended threads and places them at the head of AllCommentsList. A failure
     * only shows a network toast and leaves the latest threads as they are.
     */
    private class GetHotCommentlist extends BaseRequestPost {
        public GetHotCommentlist() {
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        if (responseInfo.result != null) {
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            if (UtilTools.getJSONString(
                                    "result",
                                    jsonObject).equals(
                                    "1")) {
                                // isClear is still true after a refresh, so the hot list is
                                // emptied before refilling; GetCommentlist has already cleared the
                                // main list.
                                if (isClear) {
                                    AllHotCommentsList.clear();
                                }
                                JSONArray arrayObjects =  jsonObject.getJSONArray("list");
                                for (int i = 0; i < arrayObjects.length(); i++) {
                                    List<BaseBean> commentList = UtilTools
                                            .getListFromJSONArray(
                                                    new JSONArray(arrayObjects.get(i).toString()),
                                                    new NCommentBean(),
                                                    NCommentBean.class);
                                    // Reversed for the same reason as the latest threads, keeping
                                    // the main comment last.
                                    Collections.reverse(commentList);
                                    AllHotCommentsList.add(commentList);
                                }
                                // All hot threads go in at index 0 in their response order, so
                                // AllCommentsList becomes hot threads followed by the latest ones.
                                // The same thread lists stay in AllHotCommentsList, whose size
                                // marks where the latest section begins.
                                AllCommentsList.addAll(0, AllHotCommentsList);
                                // A new adapter over the same list replaces the field and is set
                                // on the view, so GetCommentlist's later notifyDataSetChanged
                                // calls reach this adapter.
                                commentAdapter = new CommentAdapter(aContext,
                                        AllCommentsList);
                                commentListView.setAdapter(commentAdapter);
                                commentAdapter.notifyDataSetChanged();
                                if (AllCommentsList == null
                                        || AllCommentsList.size() == 0) {
                                    rldatahint
                                            .setVisibility(View.VISIBLE);
                                } else {
                                    rldatahint
                                            .setVisibility(View.GONE);
                                }
                            } else if (UtilTools
                                    .getJSONString(
                                            "result",
                                            jsonObject)
                                    .equals("2")) {
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    ViewTools.showShortToast(aContext,
                            "网络错误");
                }
            });
        }
    }

    /**
     * Sends a new comment or reply. On result "1" the field is emptied and PointUtil is called; on
     * "2" the server's message is shown; on "3" a server-error toast appears. Both callbacks make
     * btnAddCom clickable again, undoing the lock set when the post was sent.
     */
    private class AddOneComment extends BaseRequestPost {
        public AddOneComment() {
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // Re-enabled before parsing, so a malformed body cannot leave the button
                        // locked.
                        btnAddCom.setClickable(true);
                        if (responseInfo.result != null) {
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            if (UtilTools.getJSONString(
                                    "result",
                                    jsonObject).equals(
                                    "1")) {
                                ViewTools.showShortToast(
                                        aContext, "添加评论成功");
                                // Points are requested only if the user is still logged in when
                                // the reply arrives.
                                if(UtilTools.isLogin()){
                                    PointUtil.addPoint(aContext, mHttpUtils, "留言");
                                }
                                includeReply.setVisibility(View.GONE);
                                etComConetnt.setText("");
                            }
                            if (UtilTools.getJSONString(
                                    "result",
                                    jsonObject).equals(
                                    "2")) {
                                ViewTools.showLongToast(
                                        aContext, UtilTools
                                                .getJSONString(
                                                        "message",
                                                        jsonObject));
                            }
                            if (UtilTools.getJSONString(
                                    "result",
                                    jsonObject).equals(
                                    "3")) {
                                ViewTools.showShortToast(aContext,
                                        "服务器错误");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    btnAddCom.setClickable(true);
                    ViewTools.showShortToast(aContext,
                            "网络错误");
                }
            });
        }
    }

    /**
     * Posts a support for the comment id chosen in the menu. Result "1" shows "+1", "2" shows the
     * server's message, "3" shows a server-error toast, and a network failure shows its own toast.
     */
    private class AddSurpportComment extends BaseRequestPost {
        public AddSurpportComment() {
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        if (responseInfo.result != null) {
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            if (UtilTools.getJSONString(
                                    "result",
                                    jsonObject).equals(
                                    "1")) {
                                ViewTools.showShortToast(
                                        aContext, "+1");
                            }
                            if (UtilTools.getJSONString(
                                    "result",
                                    jsonObject).equals(
                                    "2")) {
                                ViewTools.showShortToast(
                                        aContext, UtilTools
                                                .getJSONString(
                                                        "message",
                                                        jsonObject));
                            }
                            if (UtilTools.getJSONString(
                                    "result",
                                    jsonObject).equals(
                                    "3")) {
                                ViewTools.showShortToast(aContext,
                                        "服务器错误");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    ViewTools.showShortToast(aContext,
                            "网络错误");
                }
            });
        }
    }

    /**
     * 记录已顶过的评论ID，已记录过时返回true
     */
    public boolean addCommentId(Context aContext, String commentId) {
        // Ids are kept as one comma-delimited string with commas at both ends, so checking for
        // ",id," cannot match part of another id: with ",12," stored, id 2 is not found. Example:
        // null becomes ",42,", and adding 7 then gives ",42,7,".
        SharedPreferences sp = aContext.getSharedPreferences(
                CommonData.SPNOTIFYSETTINGNAME, Context.MODE_PRIVATE);
        String ids = sp.getString(CommonData.COMMENTID, null);
        if (ids != null) {
            if (ids.contains("," + commentId + ",")) {
                return true;
            } else {
                // Once the stored string is longer than 200 characters, it restarts from ","
                // before appending, so older ids are forgotten and those comments can be supported
                // again.
                if (ids.length() > 200) {
                    ids = ",";
                }
                ids = ids + commentId + ",";
            }
        } else {
            ids = "," + commentId + ",";
        }
        // commit writes synchronously, so the record exists before the support request is built.
        SharedPreferences.Editor e = sp.edit();
        e.putString(CommonData.COMMENTID, ids);
        e.commit();
        return false;
    }

    /**
     * Renders one row per thread. The header labels depend on the enclosing activity's
     * AllHotCommentsList rather than on commentGroups, so the two must describe the same data.
     */
    public class CommentAdapter extends BaseAdapter {
        private Context context;
        /**
         * Padding in pixels for each nested floor box, passed to add.
         */
        private int pad = 5;
        private List<List<BaseBean>> commentGroups;

        /**
         * Each element of commentGroups is one thread in display order, with the shown comment last.
         */
        public CommentAdapter(Context context,
                List<List<BaseBean>> commentGroups) {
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
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_comment_all, null);
                holder.rlCommentMark = (RelativeLayout) convertView
                        .findViewById(R.id.rlCommentMark);
                holder.layout = (LinearLayout) convertView
                        .findViewById(R.id.main_linearLayout);
                holder.tvCommentMark = (TextView) convertView
                        .findViewById(R.id.tvCommentMark);
                holder.tvUserName = (TextView) convertView
                        .findViewById(R.id.tvUserName);
                holder.tvContent = (TextView) convertView
                        .findViewById(R.id.tvContent);
                holder.tvDingNum = (TextView) convertView
                        .findViewById(R.id.tvDingNum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            List<BaseBean> list = commentGroups.get(position);
            // Each thread must hold at least one comment: its last element is the row's main
            // comment, and an empty thread would make this index -1 and throw.
            final NCommentBean lastBean = (NCommentBean) list.get(list.size() - 1);

            // With no hot threads, only position 0 is labelled latest. Otherwise position 0 is
            // labelled hottest and the position equal to the hot count starts the latest section;
            // 3 hot threads, for example, put the latest header on row 3. Every branch sets
            // visibility, so a recycled row never keeps an old header.
            if (AllHotCommentsList == null
                    || AllHotCommentsList.size() == 0) {
                if (position == 0) {
                    holder.rlCommentMark.setVisibility(View.VISIBLE);
                    holder.tvCommentMark.setText("最新跟帖");
                } else {
                    holder.rlCommentMark.setVisibility(View.GONE);
                }
            } else {
                if (position == 0) {
                    holder.rlCommentMark.setVisibility(View.VISIBLE);
                    holder.tvCommentMark.setText("最热跟帖");
                } else if (position == AllHotCommentsList.size()) {
                    holder.rlCommentMark.setVisibility(View.VISIBLE);
                    holder.tvCommentMark.setText("最新跟帖");
                } else {
                    holder.rlCommentMark.setVisibility(View.GONE);
                }
            }
            holder.tvUserName.setText(lastBean.getName());
            holder.tvContent.setText(lastBean.getContent());
            holder.tvDingNum
                    .setText(NStringTools.GetResultString(lastBean
                            .getSupport().toString(), "0")
                            + "顶");
            // Earlier comments of the thread become nested floors above the main text.
            // removeAllViews clears what a recycled row held, and a single-comment thread shows no
            // floors.
            if (list.size() >= 2) {
                holder.layout.removeAllViews();
                holder.layout.addView(add(context, list.size() - 2, pad, list));
            } else {
                holder.layout.removeAllViews();
            }

            // The listener captures this row's bean, so the menu acts on the comment whose text
            // was tapped.
            holder.tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mQuickAction.show(view);
                    currentCommBean = lastBean;
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private RelativeLayout rlCommentMark;
            private TextView tvCommentMark, tvUserName, tvContent, tvDingNum;
            private LinearLayout layout;
        }

        /**
         * Builds floors 1 to i+1 recursively: the box for index i holds the box for i-1, followed
         * by comment i, so the earliest comment sits innermost at the top. For a three-comment
         * thread getView passes i = 1, giving floor 1 nested inside with floor 2 below it, while
         * comment 3 is the row's main text.
         */
        private LinearLayout add(Context context, int i, int pad,
                List<BaseBean> list) {
            LinearLayout layout;
            LinearLayout singleView = (LinearLayout) LayoutInflater.from(
                    context).inflate(R.layout.item_comment_single, null);
            TextView name = (TextView) singleView.findViewById(R.id.tvUserName);
            TextView floor = (TextView) singleView.findViewById(R.id.tvFloor);
            TextView comment = (TextView) singleView
                    .findViewById(R.id.tvContent);
            final NCommentBean commentBean = (NCommentBean) list.get(i);
            name.setText(commentBean.getName());
            floor.setText(i + 1 + "");
            comment.setText(commentBean.getContent());
            layout = new LinearLayout(context);// 创建线性布局
            layout.setOrientation(LinearLayout.VERTICAL);// 设置布局垂直排列
            layout.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.comment_bg_bound));// 背景图片
            layout.setPadding(pad, pad, pad, pad);// 设置padding   
            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mQuickAction.show(view);
                    currentCommBean = commentBean;
                }
            });
            // Recursion stops at index 0, so the nesting depth equals the number of floors, and a
            // long thread nests that many layouts.
            if (i != 0) {
                layout.addView(add(context, i - 1, pad, list));// 递归添加布局
            }
            layout.addView(singleView);// 显示文本
            return layout;// 返回节点
        }
    }
}
