/*
 * Base for fragment-hosting activities: it works like BaseActivity, but it also keeps the
 * application object and calls LoadData itself at the end of onCreate.
 */
package com.ixberix.cnwest.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cnwest.xutils.HttpUtils;
import com.cnwest.xutils.ViewUtils;

/**
 * FragmentActivity基类。onCreate依次调用initData、initView（setContentView在此）、注入视图、
 * initViewVisible、LoadData。
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected Activity aContext;
	protected BaseApplication mApp;
	protected HttpUtils mHttpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aContext = this;
		// Throws ClassCastException unless the manifest's application class is BaseApplication or
		// a subclass of it.
		mApp = (BaseApplication) getApplication();
		mHttpUtils = new HttpUtils();
		initData();
		initView();
		// Runs after initView so annotated fields bind to the layout set there.
		ViewUtils.inject(this);
		initViewVisible();
		LoadData();
	}

	/**
	 * 初始化界面，设置布局
	 */
	protected abstract void initView();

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
