/*
 * Builds one Button tab per position from the tab_scrolling layout, labeled with the
 * NNewsclassBean name at that position. A new Button is inflated for every call.
 */
package com.ixberix.cnwest.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.astuetz.viewpager.extensions.TabsAdapter;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.bean.NNewsclassBean;
import com.ixberix.dingge.R;

import java.util.List;

public class ScrollingTabsAdapter implements TabsAdapter {


	private Activity mContext;
	private List<BaseBean> list;
	public ScrollingTabsAdapter(Activity ctx,List<BaseBean> list) {
		this.mContext = ctx;
		this.list = list;
	}

	@Override
	public View getView(int position) {
		Button tab = (Button) mContext.getLayoutInflater().inflate(R.layout.tab_scrolling, null);
		// A null list or an out-of-range position still returns a Button, keeping the layout's own
		// text.
		if (list != null && position < list.size()) {
			tab.setText(((NNewsclassBean)list.get(position)).getNewsclassname());
		}
		return tab;
	}
	

}
