/*
 * Turns a push message given as JSON into a system notification, or into an in-app broadcast for
 * private messages. It also keeps a comma-wrapped list of already-notified ids in
 * SharedPreferences under CommonData.SPNOTIFYSETTINGNAME. addNotifiedId appends ids to that list,
 * and getNotifyIds splits it back into a list.
 */
package com.ixberix.cnwest.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.velvetix.android.common.util.DateHelper;

import com.ixberix.cnwest.dingge.ui.PushListActivity;
import com.ixberix.cnwest.dingge.ui.SendMessageActivity;
import com.ixberix.cnwest.tools.NStringTools;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.dingge.R;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class NotifyTools
{

	/**
	 * @Description:显示推送通知
	 * @param ctx
	 * @param message
	 * @throws Exception
	 */
	public static void showPushNotify(Context ctx, String message)
			throws Exception
	{
		// Invalid JSON makes this constructor throw, and the exception goes to the caller, since
		// the method declares throws Exception.
		JSONObject jsonObject = new JSONObject(message);
		if (jsonObject.has("uptime"))
		{
			String uptime = UtilTools.getJSONString("uptime", jsonObject);
			// Anything is shown only when uptime is present and timeCompare(now, uptime) returns
			// -1. Messages without uptime, with another comparison result, or with an unknown type
			// are dropped silently.
			if (uptime != null
					&& DateHelper.timeCompare(DateHelper.getNow(), uptime) == -1)
			{
				if (jsonObject.has("type")
						&& jsonObject.getString("type").equals("singlenews"))
				{
					String newsid = UtilTools.getJSONString("newsid", jsonObject);
					String title = UtilTools.getJSONString("title", jsonObject);
					Intent intent = new Intent(ctx, PushListActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
					// non-Activity context, such as a receiver or a service.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(CommonData.INTENT_NEWSIDALL, newsid);
					// A random number from 0 to 999 is passed as the id, so two news pushes can
					// end up with the same value.
					UtilTools.startNotify(ctx, R.drawable.ic_launcher, title, "",
							new Random().nextInt(1000), intent, true, true, true);
				}
				else if (jsonObject.has("type")
						&& jsonObject.getString("type").equals("morenews"))
				{
					String newsid = UtilTools.getJSONString("newsid", jsonObject);
					String title = UtilTools.getJSONString("title", jsonObject);
					Intent intent = new Intent(ctx, PushListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(CommonData.INTENT_NEWSIDALL, newsid);
					UtilTools.startNotify(ctx, R.drawable.ic_launcher, title, "",
							new Random().nextInt(1000), intent, true, true, true);

				}
				else if (jsonObject.has("type")
						&& jsonObject.getString("type")
								.equals("message"))
				{
					String userid = UtilTools.getJSONString("userid", jsonObject);
					String toid = UtilTools.getJSONString("toid", jsonObject);
					String title = UtilTools.getJSONString("title", jsonObject);
					Intent intent = new Intent(ctx, SendMessageActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The ids are swapped on purpose. The push's toid (the receiver) becomes
					// INTENT_USER_ID, and the sender becomes INTENT_TO_ID, so the conversation
					// opens from the receiver's side.
					intent.putExtra(CommonData.INTENT_USER_ID, toid);
					intent.putExtra(CommonData.INTENT_TO_ID, userid);
					intent.putExtra(CommonData.INTENT_NICKNAME, "");// 昵称
					intent.putExtra(CommonData.INTENT_NEWS_TITLE, title);
					// 已经打开私信，再收私信就刷新数据，否则就打开私信界面
					String result = UtilTools
							.getStringSharedPreferencesService(ctx,
									CommonData.SP_MESSAGE_ALL,
									CommonData.SP_MESSAGE_TOID, "");
					// The stored ids are wrapped in commas, for example ",42,55,". Searching for
					// ",42," matches only the whole id 42 and not 142.
					if (!result.contains("," + userid + ","))
					{
						// The sender id is used as the id, so each sender gets one slot. A
						// non-numeric userid makes Integer.valueOf throw NumberFormatException out
						// of this method.
						UtilTools.startNotify(ctx, R.drawable.ic_launcher, title, "",
								Integer.valueOf(userid), intent, true, true, true);
					}
					else
					{
						// This broadcast is sent instead of a notification when the sender is
						// already in the stored list.
						Intent intentAction = new Intent();
						intentAction.setAction("android.intent.action.message");
						ctx.sendBroadcast(intentAction);
					}
				}

			}
		}
	}

	/**
	 * @Description:添加已经通知了的内容id
	 * @param aContext
	 * @param newsid
	 * @return
	 */
	public static boolean addNotifiedId(Context aContext, String spname,
			String newsid)
	{
		// Returns true when newsid was already recorded, and then writes nothing. Otherwise it
		// records newsid and returns false. For example, ",1,2," plus "3" gives ",1,2,3,".
		boolean result = false;
		SharedPreferences sp = aContext.getSharedPreferences(
				CommonData.SPNOTIFYSETTINGNAME, Context.MODE_PRIVATE);
		String ids = sp.getString(spname, null);
		if (ids != null)
		{
			if (ids.contains("," + newsid + ","))
			{
				result = true;
				return result;
			}
			else if (ids.length() > 50)
			{// 限制字符串长度,不能过长
				ids = ",";
			}
			ids += newsid + ",";
		}
		else
		{
			ids = "," + newsid + ",";
		}
		SharedPreferences.Editor e = sp.edit();
		e.putString(spname, ids);
		// commit() writes to storage synchronously, on the calling thread.
		e.commit();
		return result;
	}

	/**
	 * 获取已通知的id列表
	 * 
	 * @param aContext
	 * @return
	 */
	public static List<String> getNotifyIds(Context aContext, String spname)
	{
		// Returns null, not an empty list, when nothing has been stored under spname, so callers
		// must check for null.
		List<String> result = null;
		SharedPreferences sp = aContext.getSharedPreferences(
				CommonData.SPNOTIFYSETTINGNAME, Context.MODE_PRIVATE);
		String ids = sp.getString(spname, null);
		if (ids != null)
		{
			result = NStringTools.nSplit(ids, ",");
		}
		return result;
	}

}
