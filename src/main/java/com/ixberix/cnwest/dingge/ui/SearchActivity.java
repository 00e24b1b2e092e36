/*
 * Keeps the current keyword and the last loaded page. A search from the button, or from the
 * INTENT_SEARCH keyword, asks for page 1, and the load-more row asks for pageIndex + 1. Each reply
 * to GetDGIMFByKeyWord updates userList and markList, which the two adapters read directly. It
 * then sets the hint and no-result views, and shows the load-more row while the server's allcount
 * is greater than the number of users loaded. pageIndex moves forward only when a page has
 * arrived, so a failed request leaves it unchanged.
 */
package com.ixberix.cnwest.dingge.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.cnwest.xutils.view.annotation.ViewInject;
import com.cnwest.xutils.view.annotation.event.OnClick;
import com.ixberix.cnwest.adapter.MarkAdapter;
import com.ixberix.cnwest.adapter.UserAdapter;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.AttentionBean;
import com.ixberix.cnwest.bean.LabelBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.cnwest.view.GridViewInScroll;
import com.ixberix.dingge.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Searches users and labels by keyword: the keyword in INTENT_SEARCH, or one typed in. Matching
 * labels fill the mark grid, and matching users the user grid, a page at a time.
 */
public class SearchActivity extends BaseActivity {
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.tvCenterTitle)
	private TextView tvCenterTitle;
	@ViewInject(R.id.etSearchContent)
	private EditText etSearchContent;
	@ViewInject(R.id.tvNoResult)
	private TextView tvNoResult;
	@ViewInject(R.id.tvMarkHint)
	private TextView tvMarkHint;
	@ViewInject(R.id.gvMark)
	private GridViewInScroll gvMark;
	@ViewInject(R.id.tvUserHint)
	private TextView tvUserHint;
	@ViewInject(R.id.gvUser)
	private GridViewInScroll gvUser;
	@ViewInject(R.id.RlLoadingMore)
	private RelativeLayout RlLoadingMore;
	@ViewInject(R.id.RlLoadClickMore)
	private RelativeLayout RlLoadClickMore;

	/**
	 * Bound to userAdapter and markAdapter by reference, so they are cleared and filled in place
	 * rather than replaced.
	 */
	private List<BaseBean> userList;
	private List<BaseBean> markList;
	private UserAdapter userAdapter;
	private MarkAdapter markAdapter;
	private String keyword;
	/**
	 * The last page that loaded; onClickMore asks for the one after it.
	 */
	private int pageIndex = 1;
	private int pageSize = 12;// 每页用户数

	@OnClick(R.id.btnLeft)
	public void onClickBack(View v) {
		finish();
	}

	@OnClick(R.id.btnSearch)
	public void onClickSearch(View v) {
		if (!ViewTools.validateDataIsNull(aContext, etSearchContent, "搜索关键字")) {
			// A typed keyword replaces the one from the intent and restarts the search at page 1.
			keyword = etSearchContent.getText().toString();
			search(1);
		}
	}

	@OnClick(R.id.RlLoadClickMore)
	public void onClickMore(View v) {
		// Uses the stored keyword, not the text box, so text edited without pressing search does
		// not change which results are extended.
		search(pageIndex + 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadData();
	}

	@Override
	protected void initData() {
		keyword = getIntent().getStringExtra(CommonData.INTENT_SEARCH);
		userList = new ArrayList<BaseBean>();
		markList = new ArrayList<BaseBean>();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search);
	}

	@Override
	protected void initViewVisible() {
		btnLeft.setVisibility(View.VISIBLE);
		tvCenterTitle.setText("搜索");
	}

	@Override
	protected void LoadData() {
		userAdapter = new UserAdapter(aContext, userList);
		gvUser.setAdapter(userAdapter);
		markAdapter = new MarkAdapter(aContext, markList, true);
		gvMark.setAdapter(markAdapter);
		// Without a keyword from the intent, the screen waits for the user to search.
		if (!UtilTools.isNullOrEmpty(keyword)) {
			etSearchContent.setText(keyword);
			search(1);
		}
	}

	/**
	 * Page 1 replaces the results; a later page adds users.
	 */
	private void search(int page) {
		JSONObject params = new JSONObject();
		try {
			params.put("keyword", keyword);
			params.put("pageindex", page);
			params.put("pagesize", pageSize);
			// The logged-in user decides the follow state of each user found.
			if (UtilTools.isLogin()) {
				params.put("userid", BaseApplication.getLoginUserBean().getUserid());
			}
			// Each request carries its own page number, and the callback uses it to decide between
			// replacing and appending results.
			new GetDGIMFByKeyWord(page).execute(CommonRequestUrl.GetDGIMFByKeyWordService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class GetDGIMFByKeyWord extends BaseRequestPost {

		public GetDGIMFByKeyWord(final int page) {
			super(SearchActivity.this.mHttpUtils, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					// Hides the load-more row while the request runs, so it cannot be pressed
					// twice.
					RlLoadClickMore.setVisibility(View.GONE);
					RlLoadingMore.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					RlLoadingMore.setVisibility(View.GONE);
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String result = UtilTools.getJSONString("result", jsonObject);
						if (result.equals("1")) {
							// Labels are read only with page 1; later pages leave markList as it
							// is.
							if (page == 1) {
								userList.clear();
								markList.clear();
								if (jsonObject.has("labellist")) {
									markList.addAll(UtilTools.getListFromJSONArray(
											jsonObject.getJSONArray("labellist"), new LabelBean(), LabelBean.class));
								}
							}
							userList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"),
									new AttentionBean(), AttentionBean.class));
							// Set only after a page loads successfully, so a failed load-more asks
							// for the same page again.
							pageIndex = page;
							userAdapter.notifyDataSetChanged();
							markAdapter.notifyDataSetChanged();
							tvMarkHint.setVisibility(markList.size() > 0 ? View.VISIBLE : View.GONE);
							tvUserHint.setVisibility(userList.size() > 0 ? View.VISIBLE : View.GONE);
							tvNoResult.setVisibility(markList.size() + userList.size() > 0 ? View.GONE
									: View.VISIBLE);
							// For example, allcount 30 with 24 users loaded shows the row again.
							// Once page 3 brings the total to 30, the row stays hidden as onStart
							// left it.
							if (jsonObject.getInt("allcount") > userList.size()) {
								RlLoadClickMore.setVisibility(View.VISIBLE);
							}
						} else if (result.equals("2")) {
							// A code other than 1 leaves the lists unchanged and the load-more row
							// hidden; code 2 carries the server's own message.
							ViewTools.showShortToast(aContext, jsonObject.getString("message"));
						} else if (result.equals("3")) {
							ViewTools.showShortToast(aContext, "服务器错误");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					RlLoadingMore.setVisibility(View.GONE);
					// A failed later page can be asked for again.
					if (page > 1) {
						RlLoadClickMore.setVisibility(View.VISIBLE);
					}
					ViewTools.showShortToast(aContext, "网络错误");
				}
			});
		}
	}
}
