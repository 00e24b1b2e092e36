/*
 * Lays out LabelBean items as grid cells one third of the display width, each showing the label's
 * name. A click opens that label's list with every '#' stripped from the name. Views are recycled
 * through a ViewHolder stored as the tag.
 */
package com.ixberix.cnwest.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.bean.LabelBean;
import com.ixberix.cnwest.common.JumpTools;
import com.ixberix.dingge.R;

import java.util.List;

public class MarkAdapter extends BaseAdapter {

	private List<BaseBean> list;
	private Activity mContext;
	
	public MarkAdapter(Activity context, List<BaseBean> list) {
		mContext = context;
		this.list = list;
		initData();
	}

	/**
	 * Same as the two-argument constructor, but it also stores isResult.
	 */
	public MarkAdapter(Activity mContext, List<BaseBean> list, boolean isResult) {
		this.mContext=mContext;
		this.list=list;
		this.isResult=isResult;
		initData();
	}

	private void initData() {

	}

	@Override
	public int getCount() {
		// A null list shows zero cells.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private boolean isResult;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.item_gridview_mark, null, false);
			holder.LlMeasureHeight = (LinearLayout) convertView
					.findViewById(R.id.LlMeasureHeight);
			holder.tvMarkName = (TextView) convertView
					.findViewById(R.id.tvMarkName);
			ViewGroup.LayoutParams lparams = holder.LlMeasureHeight
					.getLayoutParams();
			// Only the width is fixed, at a third of the display. The height wraps the text, so
			// cells in a row can differ in height.
			lparams.width = mContext.getWindowManager().getDefaultDisplay()
					.getWidth() / 3;
			lparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			holder.LlMeasureHeight.setLayoutParams(lparams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (null != list && list.size() > 0) {
			// Elements must be LabelBean, or this cast fails.
			final LabelBean label = (LabelBean) list.get(position);
			holder.tvMarkName.setText(label.getNewsclassname());
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes every '#', so "#travel#" is passed as "travel".
					JumpTools.JumpToMarkList(mContext, label.getId(), label
							.getNewsclassname().replace("#", ""));
					
				}
				
			});
		}
		return convertView;
	}

	private class ViewHolder {
		private LinearLayout LlMeasureHeight;
		private TextView tvMarkName;
	}

}
