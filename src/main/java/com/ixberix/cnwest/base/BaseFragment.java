/*
 * Base for support-library fragments that prepares helpers and runs the subclass hooks each time
 * the fragment's view is created.
 */
package com.ixberix.cnwest.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cnwest.xutils.HttpUtils;
import com.cnwest.xutils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fragment基类。onCreateView依次调用initData、initView（返回根视图）、注入视图、initViewVisible、
 * LoadData。
 */
public abstract class BaseFragment extends Fragment {

	protected Activity aContext;
	protected LayoutInflater mInflater;
	/**
	 * These two are created with the fragment object, unlike the activity bases, which create
	 * theirs in onCreate.
	 */
	protected HttpUtils mHttpUtils = new HttpUtils();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so aContext and mInflater are ready for every hook.
		aContext = activity;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// All the hooks run again whenever onCreateView runs again, so initData and LoadData must
		// cope with being repeated.
		initData();
		View view = initView(inflater, container, savedInstanceState);
		// Binds to the returned view rather than to an activity layout, so initView must return
		// the root that holds the annotated ids.
		ViewUtils.inject(this, view);
		initViewVisible();
		LoadData();
		return view;
	}

	/**
	 * 初始化界面，返回根视图
	 */
	protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	/**
	 * 设置控件显示状态
	 */
	protected abstract void initViewVisible();

	/**
	 * 加载数据
	 */
	protected abstract void LoadData();
}
