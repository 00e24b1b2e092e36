/*
 * Shows the about page. LoadData sets the title, and the back button is made visible and finishes
 * the screen. initData fetches the page text from aboutUrl on a background thread while a loading
 * dialog is up, then shows it in tvAbout or a network-error toast.
 */
package com.ixberix.cnwest.dingge.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cnwest.xutils.view.annotation.ViewInject;
import com.cnwest.xutils.view.annotation.event.OnClick;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.tools.FileHelper;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.dingge.R;

import java.util.Random;

public class AboutActivity extends BaseActivity {
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so it closes whether the fetch
	 * succeeded or not.
	 */
	private ProgressDialog progressDialog;

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;// 返回按钮
	@ViewInject(R.id.tvAbout)
	private TextView tvAbout; // 关于内容
	@ViewInject(R.id.tvCenterTitle)
	private TextView tvCenterTitle; // 标题栏

	@OnClick(R.id.btnLeft)
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadData();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void initData() {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected void onPreExecute() {
				// 开始加载数据，显示进度条
				progressDialog = ViewTools.showAppleLoading(aContext, "正在获取数据...");
			}

			@Override
			protected Object doInBackground(Object... params) {
				// The suffix ranges from 0 to 999, giving a URL such as aboutUrl?537.
				Random rand = new Random();	
				// 附加随机数取页面，避免缓存
				return FileHelper.getTextByline(CommonRequestUrl.aboutUrl + "?" + rand.nextInt(1000), "utf-8");
			}

			@Override
			protected void onPostExecute(Object result) {
				progressDialog.dismiss();
				// A null result from FileHelper.getTextByline is treated as a network failure.
				if (result != null) {
					tvAbout.setText(result.toString());
				} else {
					ViewTools.showShortToast(aContext, "网络错误");
				}
			}
		}.execute();
	}

	@Override
	protected void initViewVisible() {
		btnLeft.setVisibility(View.VISIBLE);// 显示返回按钮
	}

	@Override
	protected void LoadData() {
		tvCenterTitle.setText("关于我们");
	}

}
