/*
 * Fetches the Q&A ranking from the server when the activity is created and shows it as a numbered
 * list. onCreate calls LoadData, which runs GetRankingList. Its callback opens a progress dialog
 * on start and closes it on success or failure. On a result of "1" it builds the
 * RankingListAdapter from the returned list. The dialog field is shared with onDestroy, which
 * closes the dialog if the activity goes away while a request is still open.
 */
package com.ixberix.cnwest.dingge.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.request.BaseRequestGet;
import com.ixberix.cnwest.bean.QARankingBean;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.dingge.R;

import java.util.List;

import org.json.JSONObject;

public class RankingActivity extends BaseActivity
{
	private Button btnLeft;
	private TextView tvCenterTitle;
	private ListView rankingListView;
	private List<BaseBean> rankingList;
	private RankingListAdapter rankingListadapter;

	/**
	 * Created in the request's onStart and dismissed by onSuccess, onFailure or onDestroy.
	 */
	private ProgressDialog progressDialog;

	public RankingActivity()
	{
		rankingListadapter = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LoadData();
	}

	@Override
	protected void onDestroy()
	{
		// The field is null when no request has started yet, so the check avoids a
		// NullPointerException.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_ranking);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				aContext.finish();
			}
		});

		tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
		tvCenterTitle.setText("排行榜");
		rankingListView = (ListView) findViewById(R.id.rankingListView);
	}

	@Override
	protected void initData()
	{
	}

	@Override
	protected void initViewVisible()
	{

	}

	@Override
	protected void LoadData()
	{
		try
		{
			// Any exception while starting the request is only printed, and the list then stays
			// empty.
			new GetRankingList().execute(CommonRequestUrl.GetQARankService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private class GetRankingList extends BaseRequestGet
	{
		public GetRankingList()
		{
			super(mHttpUtils, new RequestCallBack<String>()
			{
				@Override
				public void onStart()
				{
					super.onStart();
					progressDialog = ViewTools.showAppleLoading(aContext, "加载数据中...");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					try
					{
						// Dismissed before parsing, so the dialog closes even when the JSON below
						// fails to parse.
						progressDialog.dismiss();
						if (responseInfo.result != null)
						{
							JSONObject jsonResult = new JSONObject(responseInfo.result);
							// Only "1" fills the list. "2" and "3" show the server's message as a
							// toast, and any other result leaves the screen unchanged. A missing
							// "result" or "message" key makes getString throw; the catch below
							// only prints that exception.
							if (UtilTools.getJSONString("result", jsonResult).equals("1"))
							{
								rankingList = UtilTools.getListFromJSONArray(jsonResult.getJSONArray("list"), new QARankingBean(), QARankingBean.class);
								rankingListadapter = new RankingListAdapter(aContext, rankingList);
								rankingListView.setAdapter(rankingListadapter);
							}
							else if (jsonResult != null && "2".equals(jsonResult.getString("result")))
							{
								ViewTools.showShortToast(aContext, jsonResult.getString("message"));
							}
							else if (jsonResult != null && "3".equals(jsonResult.getString("result")))
							{
								ViewTools.showShortToast(aContext, jsonResult.getString("message"));
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg)
				{
					progressDialog.dismiss();
					ViewTools.showShortToast(aContext, "网络错误");
				}
			});
		}
	}

	private class RankingListAdapter extends BaseAdapter
	{
		private Context context;
		private List<BaseBean> list;

		public RankingListAdapter(Context context, List<BaseBean> list)
		{
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount()
		{
			// A null list yields zero rows, so getView is not asked for rows before data arrives.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the index itself, not the ranking entry.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The cast assumes every entry is a QARankingBean, as built by GetRankingList.
			QARankingBean rankingBean = (QARankingBean) list.get(position);
			ViewHolder holder;
			// Inflates and caches the three TextViews only for new rows. Recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_ranking, null, false);
				holder.tvRankNum = (TextView) convertView.findViewById(R.id.tvRankNum);
				holder.tvNickname = (TextView) convertView.findViewById(R.id.tvNickname);
				holder.tvRightAnswerNum = (TextView) convertView.findViewById(R.id.tvRightAnswerNum);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			if (list != null && list.size() > 0)
			{
				// The rank shown is one-based: position 0 displays "1".
				holder.tvRankNum.setText(position + 1 + "");
				// A null nickname or answer count leaves that TextView's current text unchanged.
				// For a recycled row, that text is the previous entry's value.
				if (rankingBean.getNickname() != null)
				{
					holder.tvNickname.setText(rankingBean.getNickname());
				}
				if (rankingBean.getQasum() != null)
				{
					holder.tvRightAnswerNum.setText(rankingBean.getQasum().toString());
				}
			}

			return convertView;
		}

		private class ViewHolder
		{
			TextView tvRankNum;
			TextView tvNickname;
			TextView tvRightAnswerNum;

			ViewHolder()
			{
				tvRankNum = null;
				tvNickname = null;
				tvRightAnswerNum = null;
			}
		}
	}
}
