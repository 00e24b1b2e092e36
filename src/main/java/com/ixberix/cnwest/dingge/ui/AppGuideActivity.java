/*
 * Decides on each launch whether to show the guide by comparing the installed versionName with the
 * one saved in shared preferences. A match goes straight to WelcomeActivity through checkFirst. A
 * mismatch builds a four-page image pager with one indicator dot per page and saves the new
 * version, so the guide appears once per version. A page listener moves the focused dot to the
 * selected page.
 */
package com.ixberix.cnwest.dingge.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cnwest.xutils.ViewUtils;
import com.cnwest.xutils.view.annotation.ViewInject;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.dingge.R;
import com.viewpagerindicator.IconPagerAdapter;

/**
 * APP引导界面
 * 
 */
public class AppGuideActivity extends BaseActivity {
	@ViewInject(R.id.pager)
	private ViewPager vpGuide;
	@ViewInject(R.id.llIndicator)
	private LinearLayout llIndicator;
	/**
	 * Page count, dot count and the adapter's image index all come from this array, so dot i
	 * always matches page i.
	 */
	private static final int[] pics = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4 };
	/**
	 * When true, the last page's button only closes this screen instead of opening
	 * WelcomeActivity.
	 */
	boolean isFromSetting = false;

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_guide);
	}

	@Override
	protected void initViewVisible() {

	}

	@Override
	protected void LoadData() {
		String version = null;
		/** 获取版本号 */
		try {
			PackageManager packageManager = aContext.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(aContext.getPackageName(), 0);

			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The default "-1" is returned before any version is saved, so on a first install it does
		// not equal the versionName and the guide is shown.
		String oldversion = UtilTools.getStringSharedPreferences(aContext, CommonData.SPVERSION, CommonData.SPVERSION, "-1");
		/** 取以前版本号，如果相同，去掉引导页面，如果不相同，显示 */
		if (version.equals(oldversion)) {
			checkFirst(aContext);
		} else {
			/** 显示引导页面 */
			MyViewPagerAdapter adapter = new MyViewPagerAdapter(pics);
			/** 引导页面指示器 */
			for (int i = 0; i < pics.length; i++) {
				// Each dot is 15 by 15 pixels with a 10-pixel margin on every side.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
				View v = mInflater.inflate(R.layout.dot, null);
				v.setId(i);
				v.setTag(i);
				params.setMargins(10, 10, 10, 10);
				v.setLayoutParams(params);
				if (i == 0) {
					v.setBackgroundResource(R.drawable.dot_focused);
				}
				llIndicator.addView(v);
			}
			vpGuide.setAdapter(adapter);
			// The version is saved only after the guide is built, so the next launch with the same
			// version goes straight to WelcomeActivity.
			UtilTools.setStringSharedPreferences(aContext, CommonData.SPVERSION, CommonData.SPVERSION, version);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadData();
		vpGuide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Every dot is reset to normal first, then the dot at the selected position is
				// focused; this relies on one dot having been added per page.
				for (int i = 0; i < llIndicator.getChildCount(); i++) {
					llIndicator.getChildAt(i).setBackgroundResource(R.drawable.dot_normal);
				}
				if (pics.length > 0) {
					llIndicator.getChildAt(position).setBackgroundResource(R.drawable.dot_focused);
				}
			}
		});
	}

	/**
	 * Starts WelcomeActivity with the SPWELCOME extra set to "guide", then calls finish on
	 * aContext.
	 */
	public void checkFirst(Context context) {
		Intent intent = new Intent(context, WelcomeActivity.class);
		intent.putExtra(CommonData.SPWELCOME, "guide");
		context.startActivity(intent);
		aContext.finish();
	}

	public class MyViewPagerAdapter extends PagerAdapter implements IconPagerAdapter {
		private int[] imagesRsId;

		public MyViewPagerAdapter(int[] imagesRsId) {
			this.imagesRsId = imagesRsId;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Each page is inflated fresh, added to the container, and returned as its own key, which
		 * is why isViewFromObject compares by identity and destroyItem removes the object as a
		 * view.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mInflater.inflate(R.layout.guide_vp_item, null);
			ViewHold holder = new ViewHold();
			ViewUtils.inject(holder, view);
			holder.goBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isFromSetting) {
						aContext.finish();
					} else {
						checkFirst(aContext);
					}
				}
			});
			if (imagesRsId != null && imagesRsId.length > 0) {
				holder.ivPic.setImageResource(imagesRsId[position]);
				// The go button shows only on the last page: with four images, position 3 shows it
				// and positions 0 to 2 hide it.
				if (position == imagesRsId.length - 1) {
					holder.goBtn.setVisibility(View.VISIBLE);
				} else {
					holder.goBtn.setVisibility(View.GONE);
				}
			}

			container.addView(view);
			return view;

		}

		@Override
		public int getCount() {
			return imagesRsId.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getIconResId(int index) {
			return 0;
		}

		private class ViewHold {
			@ViewInject(R.id.givPic)
			private ImageView ivPic;
			@ViewInject(R.id.goBtn)
			private Button goBtn;
		}
	}
}
