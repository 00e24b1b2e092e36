/*
 * Shows the logged-in user's saved items in a pull-to-refresh grid, loads them page by page from a
 * collection service, and lets the user select several and delete them together. onRefreshData and
 * onLoadMore set pageIndex and isClear, and the GetNewsList callback later reads those same fields
 * to decide whether to replace or append to newsList. deleteList holds one selection flag per
 * newsList entry, matched by index, and is rebuilt as all false after each load that returns
 * result "1". The right title button steps through rightButtonMode, which StoreAdapter reads to
 * show checkboxes and to choose what a cell tap does. After a successful delete,
 * DeleteDGCollection reloads the list from page one.
 */
package com.ixberix.cnwest.dingge.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvetix.android.common.util.DateHelper;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.cnwest.xutils.view.annotation.ViewInject;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.CollectionBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.JumpTools;
import com.ixberix.cnwest.tools.NStringTools;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.dingge.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的收藏
 */
public class UserStoreActivity extends BaseActivity {
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.tvCenterTitle)
	private TextView tvCenterTitle;
	@ViewInject(R.id.rootView)
	private View rootView;
	@ViewInject(R.id.reLayoutLoading)
	private RelativeLayout reLayoutLoading;
	@ViewInject(R.id.reLayoutReload)
	private RelativeLayout reLayoutReload;
	@ViewInject(R.id.btnRightText)
	private TextView btnRightText;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView gvAllPaper;
	private RelativeLayout RlLoadingMore;
	/**
	 * Suffix added to CommonData.SPREFRESHTIME to form the shared-preferences file name and key
	 * under which this screen's last refresh time is stored.
	 */
	private final String Userstore = "Userstore";
	/**
	 * Page number sent with the next request; it starts at 1, and the failure paths step it back
	 * down so that a failed load-more can be retried on the same page.
	 */
	private int pageIndex = 1;// 纵向，列表页码
	/**
	 * Set to true by onRefreshData and false by onLoadMore; the response callback clears newsList
	 * only when it is true.
	 */
	private boolean isClear = false;
	private StoreAdapter newsAdapter;
	private List<BaseBean> newsList;
	private String userid = null;
	private ProgressDialog progressDialog;
	/**
	 * Parallel to newsList by position, so deleteList.get(i) says whether newsList.get(i) is
	 * selected for deletion; the two lists must stay the same length.
	 */
	private List<Boolean> deleteList = new ArrayList<Boolean>();// 选中的删除
	private static final int RIGHT_EDIT_MODE = 1;
	private static final int RIGHT_DELETE_MODE = 2;
	private static final int RIGHT_CANCEL_MODE = 3;
	/**
	 * RIGHT_EDIT_MODE hides the checkboxes and cell taps open the item. RIGHT_CANCEL_MODE means
	 * selection is active with nothing checked. RIGHT_DELETE_MODE means at least one item is
	 * checked.
	 */
	private int rightButtonMode = RIGHT_EDIT_MODE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listeners below dereference the injected and found views, so those views must be
		// non-null once super.onCreate returns.
		LoadData();
		onRefreshData();
		/**
		 * 返回键点击事件
		 */
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});
		/**
		 * 错误重新加载点击事件
		 */
		reLayoutReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shows the full-screen loading layout again; the GetNewsList callbacks hide it
				// once the reload succeeds or fails.
				reLayoutLoading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});
		/**
		 * 触摸更新"刷新时间"
		 */
		mPullRefreshGridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reads the stored last-refresh time, falling back to "从未刷新" when none has been
				// saved, so the pull header can show how long ago the last refresh happened.
				String oldRefreshTime = UtilTools
						.getStringSharedPreferences(
								aContext,
								CommonData.SPREFRESHTIME + Userstore,
								CommonData.SPREFRESHTIME + Userstore,
								"从未刷新");
				mPullRefreshGridView
						.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime,
										"前"));
				// Returning false leaves the touch unconsumed, so the pull-to-refresh view still
				// handles the gesture.
				return false;
			}
		});
		/**
		 * 下拉刷新
		 */
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						onRefreshData();
					}
				});
		/**
		 * 加载更多
		 */
		mPullRefreshGridView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Prevents a second load-more request while one is already showing its
						// indicator, or while a pull refresh is running; without this check the
						// same page could be fetched twice.
						if (RlLoadingMore.getVisibility() == View.VISIBLE || mPullRefreshGridView.isRefreshing()) return;
						RlLoadingMore.setVisibility(View.VISIBLE);
						onLoadMore();
					}
				});
		btnRightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (newsAdapter != null) {
					// Tapping in edit mode enters selection and tapping in cancel mode leaves it;
					// both redraw the grid so that setDeleteCheckBox shows or hides the
					// checkboxes. Delete mode is reached only through cell taps.
					switch (rightButtonMode) {
					case RIGHT_EDIT_MODE:
						/**
						 * 编辑
						 */
						rightButtonMode = RIGHT_CANCEL_MODE;
						btnRightText.setText("取消");
						newsAdapter.notifyDataSetChanged();
						break;
					case RIGHT_CANCEL_MODE:
						/**
						 * 取消
						 */
						rightButtonMode = RIGHT_EDIT_MODE;
						btnRightText.setText("编辑");
						newsAdapter.notifyDataSetChanged();
						break;
					case RIGHT_DELETE_MODE:
						/**
						 * 删除
						 */
						deleteItemNotice();
						break;
					}
				}
			}
		});
	}

	/**
	 * 初始化变量
	 */
	@Override
	protected void initData() {
		// The user id is read once here and sent as a string with every list request.
		userid = String.valueOf(BaseApplication.getLoginUserBean().getUserid());
		newsList = new ArrayList<BaseBean>();
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_userstore);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mPullRefreshGridView.setShowIndicator(false);// 箭头关闭
		gvAllPaper = mPullRefreshGridView.getRefreshableView();
		RlLoadingMore = (RelativeLayout) findViewById(R.id.RlLoadingMore);
	}

	/**
	 * 刷新新闻列表
	 */
	public void onRefreshData() {
		// Resets to the first page and marks the next successful response to replace, rather than
		// extend, the current list.
		isClear = true;
		pageIndex = 1;
		JSONObject params = new JSONObject();
		try {
			params.put("pageindex", pageIndex);// 索引
			// Asks for 21 items per page, which fills seven rows of the three-wide cells.
			params.put("pagesize", 21);// 返回数量
			params.put("userid", userid);// 用户ID
			new GetNewsList().execute(
					CommonRequestUrl.GetDGCollectionService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 加载更多
	 */
	public void onLoadMore() {
		isClear = false;
		JSONObject params = new JSONObject();
		try {
			// The page number is advanced before the request is sent; the failure paths in
			// GetNewsList step it back, so if page 2 fails the next load-more asks for page 2
			// again.
			pageIndex = pageIndex + 1;
			params.put("pageindex", pageIndex);// 索引
			params.put("pagesize", 21);// 返回数量
			params.put("userid", userid);// 用户ID
			new GetNewsList().execute(
					CommonRequestUrl.GetDGCollectionService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化可见性
	 */
	@Override
	protected void initViewVisible() {
		btnLeft.setVisibility(View.VISIBLE);
		tvCenterTitle.setVisibility(View.VISIBLE);
		btnRightText.setVisibility(View.VISIBLE);
		tvCenterTitle.setText("我的收藏");
		btnRightText.setText("编辑");
		btnRightText.setBackgroundResource(R.drawable.shape_bg_circle_white);
	}

	/**
	 * 加载数据
	 */
	@Override
	protected void LoadData() {
	}

	/**
	 * 删除通知对话框
	 */
	private void deleteItemNotice() {
		ViewTools.showConfirm(aContext, "提示信息", "确定删除所选收藏吗？",
				"确定", "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						progressDialog = ViewTools.showLoading(aContext, null,
								"正在删除中...");
						if (newsList.size() > 0) {
							try {
								String ids = "";
								// Goes through deleteList by index and casts the matching newsList
								// entry, which relies on both lists having the same order and
								// length.
								for (int i = 0; i < deleteList.size(); i++) {
									CollectionBean collectionBean = (CollectionBean) newsList
											.get(i);
									if (deleteList.get(i)) {
										// Each selected id is prefixed with a comma, so ids 5 and
										// 9 build ",5,9"; the replaceFirst below drops the leading
										// comma to give "5,9".
										ids += "," + collectionBean.getNewsid().toString();
									}
								}

								JSONObject params = new JSONObject();
								try {
									params.put("userid", BaseApplication
											.getLoginUserBean().getUserid());
									params.put("newsid",
											ids.replaceFirst(",", ""));// 多条新闻ID，逗号分隔
									new DeleteDGCollection()
											.execute(
													CommonRequestUrl.DeleteDGCollectionService,
													params);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Builds a fresh cell for every position, and reads rightButtonMode and deleteList from the
	 * activity so that each redraw reflects the current selection state.
	 */
	private class StoreAdapter extends BaseAdapter {
		private Activity mContext;
		private List<BaseBean> list;
		private DisplayImageOptions optionslist;

		public StoreAdapter(Activity c, List<BaseBean> newslist) {
			super();
			mContext = c;
			list = newslist;
			initData();
		}

		protected ImageLoader imageLoader = ImageLoader.getInstance();

		private void initData() {
			optionslist = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_load_tran_200x200)
					.showImageForEmptyUri(R.drawable.image_load_tran_200x200)
					.showImageOnFail(R.drawable.image_load_tran_200x200)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		@Override
		public int getCount() {
			// A null list gives an empty grid instead of throwing.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int positon) {
			// Returns the position itself rather than the bean, so callers must look up newsList
			// to reach the data.
			return positon;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public long getItemId(int positon) {
			return positon;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates a new view on every call and ignores convertView, so no view is reused and
			// no earlier listener or checked state carries over between positions.
			ViewHolder viewHolder = new ViewHolder();
			final View view = mContext.getLayoutInflater().inflate(
					R.layout.item_userstore_foractivity, null, false);
			viewHolder.checkbDelete = (CheckBox) view
					.findViewById(R.id.checkbDelete);
			viewHolder.ivPic = (ImageView) view.findViewById(R.id.ivPic);
			// Sizes the image and checkbox as a square one third of the screen width, for example
			// 360 by 360 on a 1080-pixel-wide display.
			int width = mContext.getWindowManager().getDefaultDisplay()
					.getWidth() / 3;
			int height = mContext.getWindowManager().getDefaultDisplay()
					.getWidth() / 3;
			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
					width, height);
			lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			viewHolder.ivPic.setLayoutParams(lparams);
			viewHolder.checkbDelete.setLayoutParams(lparams);
			view.setTag(viewHolder);

			if (list != null && list.size() > 0) {
				final CollectionBean bean = (CollectionBean) list.get(position);
				List<String> listpic = UtilTools.getListUrls(NStringTools.GetResultString(
						bean.getListpicurl(), ""));
				if (listpic != null && listpic.size() > 0) {
					imageLoader.displayImage(listpic.get(0),
							viewHolder.ivPic, optionslist);

				} else {
					imageLoader.displayImage("",
							viewHolder.ivPic, optionslist);

				}
				setDeleteCheckBox(viewHolder.checkbDelete, position);
				final CheckBox checkBox = viewHolder.checkbDelete;
				// Clears the checkbox listeners and makes it non-clickable, so a tap on the cell
				// is the only way to toggle selection and deleteList remains the single source of
				// truth.
				viewHolder.checkbDelete.setOnCheckedChangeListener(null);
				viewHolder.checkbDelete.setOnClickListener(null);
				viewHolder.checkbDelete.setClickable(false);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Outside edit mode a tap toggles this position's flag and the checkbox
						// together; in edit mode it opens the item's detail page instead.
						if (rightButtonMode != RIGHT_EDIT_MODE) {
							if(deleteList.get(position)){
								deleteList.set(position, false);
			                    checkBox.setChecked(false);
			                }else{
			                    deleteList.set(position, true);
			                    checkBox.setChecked(true);
			                }
							// Scans every flag after the toggle so that the button reads "删除"
							// while at least one item is selected, and goes back to "取消" once the
							// last one is unchecked.
							boolean hasDelete = false;
							for (int i = 0; i < deleteList.size(); i++) {
								if (deleteList.get(i)) {
									hasDelete = true;
									break;
								}
							}
							if (hasDelete) {
								btnRightText.setText("删除");
								rightButtonMode = RIGHT_DELETE_MODE;
							} else {
								btnRightText.setText("取消");
								rightButtonMode = RIGHT_CANCEL_MODE;
							}
							newsAdapter.notifyDataSetChanged();
						} else {
							JumpTools.JumpToShowUserInfo(mContext,
									bean.getUserid().toString(), bean
											.getNewsid().toString());
						}
					}
				});
			}
			return view;
		}

		/**
		 * 设置多选的可见性及是否被选中
		 * 
		 * @param checkBox
		 * @param position
		 */
		private void setDeleteCheckBox(CheckBox checkBox, int position) {
			// Checkboxes appear in both cancel and delete mode, and take their checked state from
			// deleteList, because every redraw builds a brand-new view.
			if (rightButtonMode != RIGHT_EDIT_MODE) {
				checkBox.setVisibility(View.VISIBLE);
				// 多选状态
				checkBox.setChecked(deleteList.get(position));
			} else {
				checkBox.setVisibility(View.GONE);
			}
		}

		private class ViewHolder {

			private ImageView ivPic;
			private CheckBox checkbDelete;

		}
	}

	/*
	 * 获取数据
	 */
	private class GetNewsList extends BaseRequestPost {

		public GetNewsList() {
			super(mHttpUtils, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					// Hides the reload prompt as soon as a request starts, so the prompt does not
					// stay up while a retry is in progress.
					reLayoutReload.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Ends the pull-to-refresh animation and hides both loading indicators before
					// the response is parsed, so they close even if parsing throws.
					mPullRefreshGridView.onRefreshComplete();
					reLayoutLoading.setVisibility(View.GONE);
					RlLoadingMore.setVisibility(View.GONE);
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								// Clearing on a refresh makes the empty-list branch below rebuild
								// the adapter from page one.
								if (isClear && newsList != null) {
									newsList.clear();
								}
								// An empty list, after a refresh or on first load, is replaced by
								// the parsed page, and a new adapter is attached. The refresh time
								// is saved only on this path, so load-more does not update it.
								if (newsList == null || newsList.size() == 0) {
									if (jsonObject.has("list")) {
										newsList = UtilTools
												.getListFromJSONArray(
														jsonObject
																.getJSONArray("list"),
														new CollectionBean(),
														CollectionBean.class);
									}
									deleteList.clear();
									for (int i = 0; i < newsList.size(); i++) {
										deleteList.add(false);
									}
									newsAdapter = new StoreAdapter(aContext,
											newsList);
									gvAllPaper.setAdapter(newsAdapter);
									UtilTools
											.setStringSharedPreferences(
													aContext,
													CommonData.SPREFRESHTIME
															+ Userstore,
													CommonData.SPREFRESHTIME
															+ Userstore,
													DateHelper.getNow());
								} else {
									// A non-empty list gets the new page appended; deleteList is
									// then rebuilt at the new size, so any earlier selection is
									// dropped.
									newsList.addAll(UtilTools
											.getListFromJSONArray(jsonObject
													.getJSONArray("list"),
													new CollectionBean(),
													CollectionBean.class));
									deleteList.clear();
									for (int i = 0; i < newsList.size(); i++) {
										deleteList.add(false);
									}
								}
								newsAdapter.notifyDataSetChanged();
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								// Result "2" means no data. On a later page only the load-more
								// indicator is hidden. On page one the list is emptied, so that
								// deleted or removed items disappear from the grid.
								if (pageIndex != 1) {
									RlLoadingMore.setVisibility(View.GONE);
								} else {
									/**
									 * 如果已经没有数据，最上面的页没有返回数据
									 */
									if (newsList != null && newsAdapter != null) {
										newsList.clear();
										newsAdapter.notifyDataSetChanged();
									}
								}
							}
						} else {
							// A null body counts as a failed load, so the page number is stepped
							// back for the next load-more.
							if (pageIndex > 1)
								pageIndex--;
						}
					} catch (Exception e) {
						if (pageIndex > 1)
							pageIndex--;
						// The reload prompt appears only when fewer than two items are on screen,
						// so a full grid is not covered by it after a failed load-more.
						if (newsList != null && newsList.size() > 1) {
							reLayoutReload.setVisibility(View.GONE);
						} else {
							reLayoutReload.setVisibility(View.VISIBLE);
						}
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					mPullRefreshGridView.onRefreshComplete();
					RlLoadingMore.setVisibility(View.GONE);
					// As with a parse error, the page step is undone and the loading layouts are
					// hidden, so the user can retry.
					if (pageIndex > 1)
						pageIndex--;
					if (newsList != null && newsList.size() > 1) {
						reLayoutReload.setVisibility(View.GONE);
					} else {
						reLayoutReload.setVisibility(View.VISIBLE);
					}
					reLayoutLoading.setVisibility(View.GONE);
					ViewTools.showShortToast(aContext, "网络错误");
				}
			});
		}
	}

	/**
	 * 删除我的收藏
	 * 
	 */
	private class DeleteDGCollection extends BaseRequestPost {

		public DeleteDGCollection() {
			super(mHttpUtils, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The dialog created in deleteItemNotice is dismissed first, whatever the
					// outcome, so it never stays up after a response arrives.
					progressDialog.dismiss();
					try {
						if (responseInfo.result != null) {

							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// On success the screen returns to edit mode and reloads from page
							// one. That reload rebuilds newsList and resets deleteList, so the
							// removed items drop out of the grid.
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								rightButtonMode = RIGHT_EDIT_MODE;
								btnRightText.setText("编辑");
								ViewTools.showShortToast(aContext, "删除收藏成功");
								reLayoutLoading.setVisibility(View.VISIBLE);
								onRefreshData();
							}
							// Result "2" shows the server's own message text, while result "3"
							// shows a fixed server-error notice.
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
								ViewTools.showLongToast(aContext,
										UtilTools.getJSONString("message",
												jsonObject));
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("3")) {
								ViewTools.showShortToast(aContext, "服务器错误");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A network failure leaves the selection and the button mode as they were, so
					// the user can press delete again.
					progressDialog.dismiss();
					ViewTools.showShortToast(aContext, "网络错误");
				}
			});
		}
	}
}
