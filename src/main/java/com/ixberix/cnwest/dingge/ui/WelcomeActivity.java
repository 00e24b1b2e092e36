/*
 * Splash screen that opens MainTabActivity after sleepTime milliseconds, unless it is already
 * finishing. LoadData shows a splash image URL cached under SP_LOADURL in ivLoad right away. A
 * background task fetches the current URL from loadPicUrl, shows it in ivLoadCache, shows it in
 * ivLoad only when nothing was cached, and stores it for the next launch. Both image loads use
 * optionspic, which initData builds, so initData must run before LoadData. onCreate also passes
 * the device IMEI to XmppManager.
 */
package com.ixberix.cnwest.dingge.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.cnwest.xutils.view.annotation.ViewInject;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.CommonStaticData;
import com.ixberix.cnwest.more.PhoneTools;
import com.ixberix.cnwest.push.manager.XmppManager;
import com.ixberix.cnwest.tools.FileHelper;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.dingge.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Random;

/**
 * 欢迎界面Activity
 */
public class WelcomeActivity extends BaseActivity {

    private static long sleepTime = 3000;// 欢迎界面时长3秒
    @ViewInject(R.id.ivLoad)
    private ImageView ivLoad;
    @ViewInject(R.id.ivLoadCache)
    private ImageView ivLoadCache;// 启动页缓存
    DisplayImageOptions optionspic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called explicitly here after the superclass setup.
        LoadData();
        XmppManager.addXmmpTokenUser(aContext, PhoneTools.getPhoneInfo().getPhoneIMEI());
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 使用handler的postDelayed实现延时跳转
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Left with back before the delay ran out: the tabs are not opened.
                if (aContext.isFinishing()) {
                    return;
                }
                // The splash finishes itself after starting the tabs, so back from the tabs does
                // not return to it.
                Intent intent = new Intent(aContext, MainTabActivity.class);
                startActivity(intent);
                aContext.finish();
            }
        }, sleepTime);

    }

    @Override
    protected void initData() {
        // welcom_bg is shown while loading, for an empty URI and on failure. Images are cached in
        // memory and on disk, and RGB_565 uses two bytes per pixel.
        optionspic = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.welcom_bg)
                .showImageForEmptyUri(R.drawable.welcom_bg).showImageOnFail(R.drawable.welcom_bg).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_welcome);

    }

    @Override
    protected void LoadData() {

        // 读配置文件，有，则显示，没有就显示默认的。
        String loadurl = UtilTools.getStringSharedPreferences(aContext, CommonStaticData.SP_LOADURL,
                CommonStaticData.SP_LOADURL, null);
        // With no cached URL, ivLoad keeps the image its layout defines.
        if (loadurl != null) {
            imageLoader.displayImage(loadurl, ivLoad, optionspic);
        }

        // 拉取服务端图片并显示
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Object doInBackground(Object... params) {
                Random random = new Random();
                // A random number from 0 to 999 is appended as the query, for example "?417", so
                // successive requests use different URLs and are less likely to be answered from a
                // cache. The returned text is used as the image URL.
                return FileHelper.getText(CommonRequestUrl.loadPicUrl + "?" + random.nextInt(1000), "utf-8");
            }

            protected void onPostExecute(Object result) {
                // A null or empty response leaves both views and the stored URL unchanged.
                if (result != null && result.toString() != null && !result.toString().equals("")) {
                    imageLoader.displayImage(result.toString(), ivLoadCache, optionspic);
                    // On a launch with no stored URL, ivLoad gets the new image as well. On later
                    // launches ivLoad keeps the stored image, and the new one appears only in
                    // ivLoadCache.
                    if (UtilTools.getStringSharedPreferences(aContext, CommonStaticData.SP_LOADURL,
                            CommonStaticData.SP_LOADURL, null) == null) {
                        imageLoader.displayImage(result.toString(), ivLoad, optionspic);
                    }
                    // The stored URL is the one ivLoad shows immediately on the next launch.
                    UtilTools.setStringSharedPreferences(aContext, CommonStaticData.SP_LOADURL,
                            CommonStaticData.SP_LOADURL, result.toString());// 每次拉取后都更新地址
                }

            }
        }.execute();

    }

    @Override
    protected void initViewVisible() {
    }

}
