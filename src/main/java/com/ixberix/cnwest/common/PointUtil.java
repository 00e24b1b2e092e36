package com.ixberix.cnwest.common;

import android.content.Context;
import android.os.Handler;

import com.cnwest.xutils.HttpUtils;

public class PointUtil
{

	/**
	 * 签到积分
	 * 
	 * @param context
	 */
	public static void SignToGetPoint(final Context context, HttpUtils mHttpUtils, Handler handler) {

	}

	/**
	 * 保存签到信息
	 * 
	 * @param uid
	 * @param signInStr
	 */
	public static void saveSignInSP(Context context, String uid, String signInStr) {

	}

	public static void addPoint(Context ctx,HttpUtils mHttpUtils,int douTotal,Boolean flag) {
		
	}



	/**
	 * @Description:获取积分接口
	 * @param ctx
	 * @param mHttpUtils
	 * @param type
	 */
	public static void addPoint(final Context ctx, HttpUtils mHttpUtils,
			String type) {


	}
}
