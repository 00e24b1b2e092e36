/*
 * Sets up process-wide services once when the app process starts and keeps the shared state they
 * need in static fields. onCreate stores the instance, lifts StrictMode thread checks, starts a
 * one-shot location request, configures the image loader, and starts the statistics, XMPP, push
 * polling and share SDKs. The location listener copies the first fix into CommonStaticData and
 * persists it. The logged-in user is kept in a static field that the rest of the app reads and
 * writes through the getter and setter.
 */
package com.ixberix.cnwest.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixberix.cnwest.bean.LoginUserBean;
import com.ixberix.cnwest.common.CommonStaticData;
import com.ixberix.cnwest.dingge.service.PushService;
import com.ixberix.cnwest.dingge.service.PushUtils;
import com.ixberix.cnwest.tools.UtilTools;
import com.gfan.sdk.statitistics.GFAgent;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.jivesoftware.smack.SmackAndroid;

/**
 * application基类，在该类中放入整个应用程序共用的一些插件如图片加载器等，
 * 在该类加载时实例化。
 *
 */
@SuppressLint("NewApi")
public class BaseApplication extends Application {

	/**
	 * Assigned in onCreate, so getSelf returns null for any code that runs before the application
	 * has been created.
	 */
	public static BaseApplication mApp;

	/**
	 * Static, so one user object is shared by the whole process until setLoginUserBean replaces
	 * it.
	 */
	private static LoginUserBean loginUserBean;// 用户信息

	public static Location mLocation = null;
	public static String address = null;
	public static String street = null;

	/**
	 * Created in LocationSettings; the listener also reads it to unregister itself.
	 */
	public static LocationClient mLocationClient = null;
	/**
	 * The same instance is registered in LocationSettings and unregistered in onReceiveLocation,
	 * so unregistering finds the listener that was added.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// System.gc only asks the VM to collect; it does not force a collection.
		System.gc();
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Unregistering first makes this a one-shot listener: only the first callback after
			// start is handled, and a null location still removes it, leaving the stored data
			// unchanged.
			mLocationClient.unRegisterLocationListener(myListener);
			if (location != null) {
				CommonStaticData.LOCATION_PROVINCE = location.getProvince();
				CommonStaticData.LOCATION_CITY = location.getCity();
				CommonStaticData.LOCATION_DISTRICT = location.getDistrict();
				CommonStaticData.LOCATION_ADDRESS = location.getAddrStr();
				// For example, latitude 30.5 and longitude 114.3 are stored as "30.5,114.3".
				CommonStaticData.LOCATION_COORDINATE = location.getLatitude() + "," + location.getLongitude();
				UtilTools.setSPFromLocationData(mApp);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				return null;
			}

		}.execute();
		// This must run before LocationSettings, because initLoginUserBeanFromSP and the listener
		// both pass mApp.
		mApp = (BaseApplication) getApplicationContext();
		// GINGERBREAD is API 9, so this applies from API 10 up; permitAll turns off StrictMode's
		// disk and network checks for the main thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		LocationSettings(); // 定位
		initImageLoader(getApplicationContext()); // 初始化图片加载器
		GFAgent.init(this); // 统计用户
		GFAgent.setReportUncaughtExceptions(true);// 设置是否上传异常信息
		SmackAndroid.init(getApplicationContext());
		PushUtils.startPollingService(this, 30, PushService.class, PushService.ACTION);
		UtilTools.removeAllMessageToidSharePrefrence(BaseApplication.this);

		ShareSDK.initSDK(this);
		/*********************设定sharesdk超时时间，单位毫秒********************* */
		ShareSDK.setConnTimeout(5000);
		ShareSDK.setReadTimeout(10000);

	}

	public static BaseApplication getSelf() {
		return mApp;
	}

	public void exit() {
		// 退出时,清空所有通知
		UtilTools.clearAllNotify(mApp);
	}

	/**
	 * 初始化图片加载器
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// NORM_PRIORITY - 2 gives priority 3, below normal. Only one decoded size per image is
		// kept in memory, disk cache files are named by MD5, and LIFO loads the newest request
		// first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * start定位设置
	 */
	public void LocationSettings() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// "bd09ll" sets the coordinate type for the latitude and longitude. "all" asks for address
		// data, which fills the province, city, district and address fields read by the listener.
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		mLocationClient.setLocOption(option);
		// start returns at once; the fix arrives later through onReceiveLocation.
		mLocationClient.start();
		UtilTools.initLoginUserBeanFromSP(mApp); // 设置登陆信息
	}

	// start setter和getter
	public static LoginUserBean getLoginUserBean() {
		return loginUserBean;
	}

	public static void setLoginUserBean(LoginUserBean loginUserBean) {
		BaseApplication.loginUserBean = loginUserBean;
	}

	// end setter和getter

}
