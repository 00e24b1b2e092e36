/*
 * Turns server JSON into BaseBean subclasses by reflection: each declared field takes the JSON
 * value stored under its own name, converted to the field's type. It also splits "{$}"-separated
 * multi-value strings into lists. The login user moves between server JSON, a bean held by
 * BaseApplication, and the SP_USERINFO preferences through the userKeys table, so one table drives
 * both saving and restoring. The other helpers wrap SharedPreferences reads and writes, keep
 * comma-wrapped ID lists, and build and post notifications.
 */
package com.ixberix.cnwest.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.bean.LoginUserBean;
import com.ixberix.cnwest.bean.NewsPictureBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonStaticData;

/**
 * 常用工具：JSON解析成Bean、登录信息、SharedPreferences、通知。
 * Bean的字段名就是服务器JSON的键名。
 */
public class UtilTools {

	/**
	 * 多值字段的分隔符，如"{$}a{$}b{$}"
	 */
	private static final String SEPARATOR = "{$}";

	/**
	 * 取JSON中key对应的值的文本，没有该键或值为null时返回null；嵌套对象返回其JSON文本
	 */
	public static String getJSONString(String key, JSONObject json) {
		// A null json is guarded here; JSONObject.NULL is the parsed JSON null, so it and a
		// missing key both become Java null. Numbers and booleans come back as text, e.g. 3 gives
		// "3".
		Object value = json == null ? null : json.opt(key);
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}

	/**
	 * 把JSON数组中的每个对象解析成一个clazz的实例；数组为null时返回null
	 */
	public static List<BaseBean> getListFromJSONArray(JSONArray array, BaseBean bean, Class<?> clazz) {
		// A null array gives null, while an empty array gives an empty list, so callers must tell
		// these two apart.
		if (array == null)
			return null;
		List<BaseBean> list = new ArrayList<BaseBean>();
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject gives null for entries that are not objects, so numbers, strings or
			// nulls in the array are skipped and the list can be shorter than the array.
			JSONObject json = array.optJSONObject(i);
			if (json != null)
				list.add(getBeanFromJSONObject(json, clazz));
		}
		return list;
	}

	/**
	 * 新建一个clazz的实例，按字段名从JSON填入
	 */
	public static BaseBean getBeanFromJSONObject(JSONObject json, Class<?> clazz) {
		try {
			// newInstance needs a no-argument constructor the code can reach; a failure there, or
			// a cast failure when clazz does not extend BaseBean, is rethrown as
			// IllegalArgumentException carrying the class name.
			return fillBean((BaseBean) clazz.newInstance(), json);
		} catch (Exception e) {
			throw new IllegalArgumentException(clazz.getName(), e);
		}
	}

	/**
	 * 按字段名把JSON的值转成字段的类型填入bean，没有的键或null值不改变字段
	 */
	private static <T extends BaseBean> T fillBean(T bean, JSONObject json) {
		// Walks from the runtime class up the hierarchy and stops before BaseBean, so fields
		// inherited from subclasses in between are filled but BaseBean's own fields never are, and
		// a plain BaseBean gets nothing.
		for (Class<?> c = bean.getClass(); c != BaseBean.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Object value = json.opt(field.getName());
				// Static fields are skipped, so a class constant whose name matches a JSON key is
				// never overwritten.
				if (Modifier.isStatic(field.getModifiers()) || value == null || value == JSONObject.NULL)
					continue;
				Class<?> type = field.getType();
				try {
					if (type == String.class) {
						// Any JSON value fits a String field as its text; a nested object or array
						// becomes its JSON text.
						value = value.toString();
					} else if (type == Integer.class || type == int.class) {
						// Numbers are truncated, e.g. 3.7 becomes 3; text is trimmed and parsed,
						// so " 12 " gives 12, while "abc" throws and the catch leaves the field as
						// it was.
						value = value instanceof Number ? ((Number) value).intValue()
								: Integer.valueOf(value.toString().trim());
					} else if (type == Boolean.class || type == boolean.class) {
						// Text counts as true only when it is "1" or "true" in any case, so "0",
						// "yes" or the number 2 give false; the number 1 gives true because its
						// text is "1", but 1.0 gives false.
						value = value instanceof Boolean ? value : "1".equals(value.toString())
								|| "true".equalsIgnoreCase(value.toString());
					} else if (type == JSONArray.class && !(value instanceof JSONArray)) {
						// A JSONArray field also accepts array text, e.g. "[1,2]"; text that does
						// not parse throws JSONException and the field keeps its value.
						value = new JSONArray(value.toString());
					}
					// Any other field type takes the JSON value unchanged; setAccessible lets
					// private fields be written, and if the value does not fit the field, set
					// throws and only this field is skipped.
					field.setAccessible(true);
					field.set(bean, value);
				} catch (Exception e) {
					// 类型不符的值不填入
					e.printStackTrace();
				}
			}
		}
		// The instance passed in is returned, so callers can chain or ignore the result.
		return bean;
	}

	/**
	 * 把"{$}"分隔的字符串拆成列表，去掉空项；从不返回null
	 */
	public static List<String> getListUrls(String s) {
		return getListUrls(s, "");
	}

	/**
	 * 同getListUrls，每一项前加上prefix（如标签名前加"#"）
	 */
	public static List<String> getListUrls(String s, String prefix) {
		List<String> list = new ArrayList<String>();
		for (String item : getListUrlsCortainSpac(s)) {
			// Dropping empty items shifts later positions, so lists that must line up by index
			// come from getListUrlsCortainSpac instead.
			if (item.length() > 0)
				list.add(prefix + item);
		}
		return list;
	}

	/**
	 * 把"{$}"分隔的字符串拆成列表，保留空项（"{$}{$}"是一个空项），使各列表按下标对应
	 */
	public static List<String> getListUrlsCortainSpac(String s) {
		List<String> list = new ArrayList<String>();
		// Null is treated as empty text for the trimming below, while the loop condition still
		// tests the original s.
		String body = s == null ? "" : s;
		// One leading and one trailing separator are removed, so "{$}a{$}b{$}" leaves "a{$}b",
		// which the loop splits into "a" and "b".
		if (body.startsWith(SEPARATOR))
			body = body.substring(SEPARATOR.length());
		if (body.endsWith(SEPARATOR))
			body = body.substring(0, body.length() - SEPARATOR.length());
		// Null or empty input gives an empty list; any other input adds at least one item, e.g.
		// "{$}" alone trims to "" and gives one empty item, and "a{$}{$}b" gives "a", "", "b".
		for (int start = 0; s != null && s.length() > 0; ) {
			int next = body.indexOf(SEPARATOR, start);
			list.add(body.substring(start, next < 0 ? body.length() : next));
			if (next < 0)
				break;
			// Skips the three separator characters so the next search starts just after them.
			start = next + SEPARATOR.length();
		}
		return list;
	}

	/**
	 * 把图集的标题、地址、描述三个列表按顺序组成NewsPictureBean列表，每个地址一张
	 */
	public static List<BaseBean> getPicUrls(String titles, String urls, String summaries) {
		// Empty items are kept so that index i in each of the three lists refers to the same
		// picture.
		List<String> listTitle = getListUrlsCortainSpac(titles);
		List<String> listUrl = getListUrlsCortainSpac(urls);
		List<String> listSummary = getListUrlsCortainSpac(summaries);
		ArrayList<BaseBean> list = new ArrayList<BaseBean>();
		for (int i = 0; i < listUrl.size(); i++) {
			// An empty URL is skipped without shifting the others, and a shorter title or summary
			// list gives "" for the rest; e.g. urls "{$}u1{$}{$}u3{$}" with titles
			// "{$}t1{$}t2{$}t3{$}" give (t1, u1) and (t3, u3).
			if (listUrl.get(i).length() > 0)
				list.add(new NewsPictureBean(i < listTitle.size() ? listTitle.get(i) : "", listUrl.get(i),
						i < listSummary.size() ? listSummary.get(i) : ""));
		}
		return list;
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmail(String s) {
		return s != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", s);
	}

	/**
	 * 是否已登录
	 */
	public static boolean isLogin() {
		// A held bean without a user id, such as one built from JSON lacking userid, counts as
		// logged out.
		return BaseApplication.getLoginUserBean() != null
				&& BaseApplication.getLoginUserBean().getUserid() != null;
	}

	/**
	 * 用服务器返回的用户信息作为当前登录用户
	 */
	public static void setLoginUserBean(JSONObject json) {
		// Replaces the held user in full: fields absent from json keep the new bean's initial
		// values, not the previous user's.
		BaseApplication.setLoginUserBean((LoginUserBean) getBeanFromJSONObject(json, LoginUserBean.class));
	}

	/**
	 * 登录用户信息在SP_USERINFO中的键与JSON键（Bean字段名）的对应
	 */
	private static String[][] userKeys() {
		// Each pair is a preferences key then a JSON key; saving reads JSON by the second and
		// writes by the first, and restoring does the reverse, so a user field not listed here is
		// lost after a restart.
		return new String[][] { { CommonData.KEY_USERUID, "userid" }, { CommonData.KEY_USERNAME, "username" },
				{ CommonData.KEY_USERPASSWORD, "password" }, { CommonData.KEY_USERPOINT, "point" },
				{ CommonData.KEY_USERNICKNAME, "nickname" }, { CommonData.KEY_USERREALNAME, "realname" },
				{ CommonData.KEY_USEREMAIL, "email" }, { CommonData.KEY_USERSTREET, "street" },
				{ CommonData.KEY_USERADDRESS, "address" }, { CommonData.KEY_USERSEX, "sex" },
				{ CommonData.KEY_USERBIRTHDAY, "birthday" }, { CommonData.KEY_USERPHONENUM, "phonenum" },
				{ CommonData.KEY_USERFACEPICURL, "facepicurl" }, { CommonData.KEY_USERSUPPORTNUM, "supportnum" },
				{ CommonData.KEY_USERATTENTIONNUM, "attentionnum" },
				{ CommonData.KEY_USERCOLLECTIONNUM, "collectionnum" }, { CommonData.KEY_USERPRONUM, "pronum" },
				{ CommonData.KEY_USERDESCRIPTIONS, "descriptions" }, { CommonData.KEY_USERSINAWEIBO, "sinaweibo" },
				{ CommonData.KEY_USERWECHAT, "wechat" }, { CommonData.KEY_USERSCHOOL, "school" },
				{ CommonData.KEY_USERHOBBY, "hobby" }, { CommonData.KEY_USECONSTELLATION, "constellation" },
				{ CommonData.KEY_USERNORMALADDR, "normaladdr" } };
	}

	/**
	 * 把服务器返回的用户信息存入SharedPreferences
	 */
	public static void setSPFromLoginUserJson(Context ctx, JSONObject json) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(CommonData.SP_USERINFO,
				Context.MODE_PRIVATE).edit();
		for (String[] key : userKeys()) {
			// Only keys present and non-null in json are written, as text (a number 5 is kept as
			// "5"); keys missing from json keep whatever was stored before.
			String value = getJSONString(key[1], json);
			if (value != null)
				editor.putString(key[0], value);
		}
		// commit writes to disk before returning, so a restore right after sees the new values.
		editor.commit();
	}

	/**
	 * 把用户Bean存入SharedPreferences
	 */
	public static void setSPFromLoginUserBean(Context ctx, LoginUserBean bean) {
		try {
			// getJsonObject builds the JSON from the bean; if it throws, nothing is saved and the
			// error is only logged.
			setSPFromLoginUserJson(ctx, bean.getJsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动时从SharedPreferences恢复登录用户，没有保存用户ID时不登录
	 */
	public static void initLoginUserBeanFromSP(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(CommonData.SP_USERINFO, Context.MODE_PRIVATE);
		// The stored user id marks a saved login; without it nothing is restored and the held user
		// is left as it is.
		if (sp.getString(CommonData.KEY_USERUID, null) == null)
			return;
		JSONObject json = new JSONObject();
		try {
			for (String[] key : userKeys())
				json.put(key[1], sp.getString(key[0], null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// fillBean turns the stored text back into field types, e.g. a stored "5" into an int
		// field.
		setLoginUserBean(json);
	}

	/**
	 * 把当前位置（坐标和地址）填入bean的coordinate、location字段
	 */
	public static <T extends BaseBean> T getLocationBean(T bean) {
		JSONObject json = new JSONObject();
		try {
			// A null static value removes the key, so that field of the bean keeps its current
			// value.
			json.put("coordinate", CommonStaticData.LOCATION_COORDINATE);
			json.put("location", CommonStaticData.LOCATION_ADDRESS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only fields named coordinate and location can change, and only on beans that declare
		// them.
		return fillBean(bean, json);
	}

	public static String getStringSharedPreferences(Context ctx, String spName, String key, String def) {
		return ctx.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, def);
	}

	/**
	 * 保存字符串，value为null时删除该键
	 */
	public static void setStringSharedPreferences(Context ctx, String spName, String key, String value) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
		// Removing the key lets later reads fall back to their default instead of getting null.
		if (value == null)
			editor.remove(key);
		else
			editor.putString(key, value);
		editor.commit();
	}

	public static int getIntSharedPreferences(Context ctx, String spName, String key, int def) {
		return ctx.getSharedPreferences(spName, Context.MODE_PRIVATE).getInt(key, def);
	}

	public static void setIntSharedPreferences(Context ctx, String spName, String key, int value) {
		ctx.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	public static void clearSharedPreferences(Context ctx, String spName) {
		// Removes every key of that preferences file.
		ctx.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * 供推送服务读取界面写入的值
	 */
	@SuppressWarnings("deprecation")
	public static String getStringSharedPreferencesService(Context ctx, String spName, String key, String def) {
		// MODE_MULTI_PROCESS makes the file be checked on disk again, so values written by another
		// process are seen.
		return ctx.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS).getString(key, def);
	}

	/**
	 * 保存定位得到的省、市、区
	 */
	public static void setSPFromLocationData(Context ctx) {
		// The three values are written in a single commit.
		ctx.getSharedPreferences(CommonStaticData.SP_LOCATION, Context.MODE_PRIVATE).edit()
				.putString(CommonStaticData.KEY_LOCATION_PROVINCE, CommonStaticData.LOCATION_PROVINCE)
				.putString(CommonStaticData.KEY_LOCATION_CITY, CommonStaticData.LOCATION_CITY)
				.putString(CommonStaticData.KEY_LOCATION_DISTRICT, CommonStaticData.LOCATION_DISTRICT).commit();
	}

	/**
	 * 记录打开着的私信会话对方ID，格式",a,b,"
	 */
	public static void setMessageToidSharePrefrence(Context ctx, String toid) {
		// The list starts as "," so each id is wrapped in commas, e.g. adding "7" then "12" stores
		// ",7,12,", and searching for ",7," cannot match "17".
		String ids = getStringSharedPreferences(ctx, CommonData.SP_MESSAGE_ALL, CommonData.SP_MESSAGE_TOID, ",");
		// An id already recorded is not added twice.
		if (!ids.contains("," + toid + ","))
			setStringSharedPreferences(ctx, CommonData.SP_MESSAGE_ALL, CommonData.SP_MESSAGE_TOID, ids + toid + ",");
	}

	public static void removeMessageToidSharePrefrence(Context ctx, String toid) {
		String ids = getStringSharedPreferences(ctx, CommonData.SP_MESSAGE_ALL, CommonData.SP_MESSAGE_TOID, ",");
		// Replacing ",7," with "," keeps the neighbours' commas, so ",7,12," becomes ",12,"; an id
		// not in the list leaves it unchanged.
		setStringSharedPreferences(ctx, CommonData.SP_MESSAGE_ALL, CommonData.SP_MESSAGE_TOID,
				ids.replace("," + toid + ",", ","));
	}

	public static void removeAllMessageToidSharePrefrence(Context ctx) {
		// Removing the key makes the next read fall back to ",".
		setStringSharedPreferences(ctx, CommonData.SP_MESSAGE_ALL, CommonData.SP_MESSAGE_TOID, null);
	}

	/**
	 * 记录已顶过的评论ID，已记录过时返回true（同ArticleDetailActivity.addCommentId）
	 */
	public static boolean addCommentId(Context ctx, String commentId) {
		SharedPreferences sp = ctx.getSharedPreferences(CommonData.SPNOTIFYSETTINGNAME, Context.MODE_PRIVATE);
		String ids = sp.getString(CommonData.COMMENTID, null);
		if (ids != null) {
			// Matching the comma-wrapped id keeps "5" from matching "15".
			if (ids.contains("," + commentId + ","))
				return true;
			// 超过200个字符时从头记录
			if (ids.length() > 200)
				ids = ",";
			ids = ids + commentId + ",";
		} else {
			// The first id starts a new list, e.g. "9" stores ",9,".
			ids = "," + commentId + ",";
		}
		sp.edit().putString(CommonData.COMMENTID, ids).commit();
		// False means the id was new and has now been recorded.
		return false;
	}

	@SuppressWarnings("deprecation")
	private static Notification.Builder notifyBuilder(Context ctx, int icon, String title, int id,
			Intent intent, boolean sound, boolean vibrate) {
		// Sound and vibration bits are combined with OR, so both true gives
		// DEFAULT_SOUND|DEFAULT_VIBRATE and both false gives 0, a silent notification. The id
		// doubles as the PendingIntent request code, and FLAG_UPDATE_CURRENT puts the newer
		// intent's extras into an existing pending intent with that id.
		return new Notification.Builder(ctx).setSmallIcon(icon).setContentTitle(title)
				.setWhen(System.currentTimeMillis())
				.setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0))
				.setContentIntent(PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * 显示通知，点击打开intent；三个开关依次为声音、振动、点击后消失
	 */
	public static void startNotify(Context ctx, int icon, String title, String content, int id, Intent intent,
			boolean sound, boolean vibrate, boolean autoCancel) {
		// Posting with an id that is already showing replaces that notification instead of adding
		// another.
		Notification notification = notifyBuilder(ctx, icon, title, id, intent, sound, vibrate).setTicker(title)
				.setContentText(content).setAutoCancel(autoCancel).getNotification();
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}

	/**
	 * 显示上传进度通知，返回的通知用contentView显示进度；两个开关依次为声音、振动
	 */
	@SuppressWarnings("deprecation")
	public static Notification startUploadNotify(Context ctx, int icon, String ticker, String title, int id,
			Intent intent, RemoteViews contentView, boolean sound, boolean vibrate) {
		// Ongoing keeps the user from swiping it away; to show new progress the contentView is
		// changed and the notification posted again with the same id.
		Notification notification = notifyBuilder(ctx, icon, title, id, intent, sound, vibrate).setTicker(ticker)
				.setContent(contentView).setOngoing(true).getNotification();
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
		return notification;
	}

	/**
	 * Removes all of this app's notifications, ongoing ones included.
	 */
	public static void clearAllNotify(Context ctx) {
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
