package com.ixberix.cnwest.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter with one page per list item, whose page objects are the page views themselves.
 */
public class BasePagerAdapter extends PagerAdapter {
	protected Context		mContext;
	protected List<?>		mResources;

	public BasePagerAdapter(Context context, List<?> resources) {
		mContext = context;
		mResources = resources;
	}

	@Override
	public int getCount() {
		return mResources == null ? 0 : mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}
}
