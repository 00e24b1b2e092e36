/*
 * Holds app-wide constants and mutable globals: storage folder names and paths, SharedPreferences
 * names and keys, font size tables, activity request codes, Intent extra keys, user profile keys,
 * an upload flag and the current activity. Most fields are public static and not final, so any
 * class can reassign them at runtime, and every reader sees the change. Only the fields marked
 * final are fixed.
 */
package com.ixberix.cnwest.common;

import android.app.Activity;

/**
 * 系统的全局参数。 此类用与存放程序中用到的全局变量
 * 
 * 
 * 
 */
public class CommonData {
	
	/**
	 * BASE_DIR and IMAGES are bare folder names. The path constants below all start with the
	 * ROOT_DIR_PATH text, and CACHE_DIR_PATH and USERIMAGES each add one segment to it, so moving
	 * the root means editing all three literals.
	 */
	public static String BASE_DIR = "dingge";
	

	public static String IMAGES = "images"; // 缓存目录
	// 本地图片缓存文件地址
	public static final String ROOT_DIR_PATH = "/gdwx/cnwest/dingge/data";
	// 缓存文件地址
	public static final String CACHE_DIR_PATH = "/gdwx/cnwest/dingge/data/cache";
	// 用户图片
	public static String USERIMAGES = "/gdwx/cnwest/dingge/data/userimages";

	public static boolean isTest = false; // 测试用

	/**
	 * These are compile-time constants, so Java inlines them into the classes that use them, and a
	 * changed value needs those classes recompiled.
	 */
	public static final int NNEWS = 1;
	public static final int NUPLOAD = 4;

	// //////////////////////////////////////////////////////////////////////////////////////////

	// 附件图片上传
	public static String UPLOADIMAGEPATH = "dgAlbum"; // 存储相接目录

	
	public static final String PACKEAGENAME_APP = "com.ixberix.dingge";	//包名

	// //////////////////////////////////////////////////////////////////////////////////////////
	// sharepreference
	public static String SPWELCOME = "welcome"; // 欢迎页
	/**
	 * SharedPreferences names and keys: changing a value leaves data saved under the old name
	 * where the new value will not find it.
	 */
	public static String SPVERSION = "VERSION"; // 版本号

	public static String SPREFRESHTIME = "refreshtime"; // 刷新时间

	public static String SPCOORDINATE = "user_coordinate"; // 经纬度坐标
	public static String SPLOCATION = "user_location"; // 市区

	public static String SPFEEDSRECORD = "feedsrecord"; // 流量监控
	public static String SPARTICLELIST = "articleList"; // 我的文集
	/**
	 * SPREAD and SPREAD_IDS come as a pair, as do SPGIFT with SPGIFT_IDS and SPNEWSSTORE with
	 * SP_IDS. Keep the two values in each pair different so they do not overwrite each other.
	 */
	public static String SPREAD = "SPREAD"; // 点击的新闻ids
	public static String SPREAD_IDS = "SPREAD_IDS";
	public static String SP_POINT = "point";
	public static String KEY_POINT_USERID = "point_userid";// Point中用户账号的key
	public static String KEY_POINT_LOGIN = "point_login";// Point中是否已经登陆的key

	public static String SP_MESSAGE_ALL = "SP_MESSAGE_ALL"; // 系统以及站内信息条数
	public static String SP_MESSAGE_TOID = "SP_MESSAGE_TOID"; // 留言板信息条数

	public static String SPSETTINGNAME = "setting"; // 设置
	public static String SPSHOWPICTURE = "showpic"; // 是否显示图片
	public static String SPFONTSIZE = "fontsize"; // 字体大小
	public static String SPFONTSIZEID = "fontsizeid";
	public static String SPFEEDSMODE = "isfeeds"; // 是否省流量模式
	public static String SPNOTIFIEDID = "notifiedid"; // 推送时需要

	public static String SPNOTIFYSETTINGNAME = "notifysetting"; // 勿扰通知设置名字
	public static String SPCOMMENTSETTINGS = "commentsettings"; // 回复设置名字

	public static String SPLOTTERYID = "splotteryid"; // 新闻话题id，新闻所投的投票

	/**
	 * These are parallel arrays read by the same index: index 0 pairs level 3 with 16, index 1
	 * pairs 4 with 20, and index 2 pairs 5 with 24, so both must keep the same length and order.
	 */
	public static int[] fontSizes = { 3, 4, 5 }; // 3小，4中，5大
	public static int[] fontSize = { 16, 20, 24 }; // 字体大小

	public static String COMMENTID = "commentid"; // 评论id，防止重复评论

	public static String SPNEWSSTORE = "newsstore"; // 收藏
	public static String SP_IDS = "ids"; // 收藏id
	public static String SPGIFT = "SPGIFT"; // 自己的礼物id
	public static String SPGIFT_IDS = "SPGIFT_IDS";
	public static String SPACTION_INFO = "SPACTION_INFO"; // 活动信息
	public static String SPACTION_MYMAXID = "SPACTION_MYMAXID";// 我的活动最新广播

	// ////////////////////////////////////////////////////////////////////////////////////////////

	// 拍照页面Ｒ
	public final static int REQ_PHOTOCARMERA = 1;
	/**
	 * The two request codes must stay distinct so a result handler can tell the camera path from
	 * the storage path.
	 */
	public final static int REQ_PHOTOSDCARD = 2;

	// ////////////////////////////////////////////////////////////////////////////////////////////

	// intent中传递的参数
	public static String INTENT_NEWS_ID = "newsid"; // 新闻id
	/**
	 * Intent extra keys: the sender and the receiving screen must use the same constant, and
	 * values must not repeat, because putting a repeated key into one Intent overwrites the
	 * earlier extra.
	 */
	public static String INTENT_NEWS_TITLE = "newstitle"; // 分享标题
	public static String INTENT_VIDEO_URL = "newsvideo"; // 视频播放地址
	public static String INTENT_PHOTOPATH = "photopath"; // 拍照文件
	public static String INTENT_BROKEN_SDCARD = "sdcard"; // 储存卡丢失跳转页面
	public static String INTENT_BROKEN_CAMERA = "camera"; // 摄像头丢失跳转页面
	public static String INTENT_ACTIVITY = "ACTIVITY"; // 评论获取赞赏专用常量
	public static String INTENT_NEWDETAIL = "INTENT_NEWDETAIL"; // 详情页新闻实体bean
	public static String INTENT_PICITEM = "INTENT_PICITEM"; // 传递图集实体bean
	public static String INTENT_ISNOTIFY = "INTENT_ISNOTIFY"; // 推送专用
	public static String INTENT_LOTTERYID = "INTENT_LOTTERYID"; // 投票专用
	public static String INTENT_NEWSTYPE = "INTENT_NEWSTYPE"; // 新闻类型
	public static String INTENT_GROUPID = "INTENT_GROUPID"; // 收藏页进跳转页面 分组id
	public static String INTENT_SEARCH = "INTENT_SEARCH"; // 搜索列表页跳转页面 分组id
	public static String INTENT_PICSSELECT = "INTENT_PICSSELECT"; // 图集更多分类页面进来，根据这个点击的图集,浏览大图
	public static String INTENT_PICS = "PICS"; // 浏览图集传递的图片数组。

	public static String INTENT_NEWS_CNWESTNEWSURL = "cnwestnewsurl";
	public static String INTENT_NOTIFICATION = "INTENT_NOTIFICATION";

	// 专栏
	public static String INTENT_ARTICLE = "INTENT_ARTICLE"; // 专栏
	public static String INTENT_ARTICLE_ID = "INTENT_ARTICLE_ID";
	public static String INTENT_MARK_ID = "INTENT_MARK_ID"; // 标签
	public static String INTENT_MARK_NAME = "INTENT_MARK_NAME";
	public static String INTENT_NEWSIDALL = "INTENT_NEWSIDALL";
	public static String INTENT_EXERCISE_ID = "INTENT_EXERCISE_ID";
	public static String INTENT_EXERCISE_NAME = "INTENT_EXERCISE_NAME";

	public static String INTENT_USER_ID = "INTENT_USER_ID";
	public static String INTENT_USER_NEWSID = "INTENT_USER_NEWSID";
	public static String INTENT_TO_ID = "INTENT_TO_ID";
	public static String INTENT_NICKNAME = "INTENT_NICKNAME"; // 昵称
	public static String INTENT_WEBSITE_NAME = "websitename";
	public static String INTENT_WEBSITE_URL = "websiteurl";

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// sharepreference存储

	public static String SP_USERINFO = "userinfo";
	/**
	 * Each profile field is stored under its own key. Renaming a value orphans what was saved
	 * before, and two fields sharing a value would overwrite each other.
	 */
	public static String KEY_USERUID = "user_uid"; // 用户id
	public static String KEY_USERNAME = "user_name"; // 用户名
	public static String KEY_USERPASSWORD = "user_password"; // 密码
	public static String KEY_USERPOINT = "user_point"; // 积分
	public static String KEY_USERNICKNAME = "user_nickname"; // 昵称
	public static String KEY_USERREALNAME = "user_realname"; // 真实姓名
	public static String KEY_USEREMAIL = "user_email"; // 电子邮件
	public static String KEY_USERSTREET = "user_street"; // 街道
	public static String KEY_USERADDRESS = "user_address"; // 地址
	public static String KEY_USERSEX = "user_sex"; // 性别
	public static String KEY_USERBIRTHDAY = "user_birthday"; // 生日
	public static String KEY_USERPHONENUM = "user_phonenum"; // 手机号 用于验证
	public static String KEY_USERFACEPICURL = "user_facepicurl"; // 头像
	public static String KEY_USERSUPPORTNUM = "user_supportnum"; // 支持数
	public static String KEY_USERATTENTIONNUM = "user_attentionnum"; // 关注数
	public static String KEY_USERCOLLECTIONNUM = "user_collectionnum"; // 收藏数
	public static String KEY_USERPRONUM = "user_pronum"; // 商桥
	public static String KEY_USERDESCRIPTIONS = "user_descriptions"; // 介绍
	public static String KEY_USERSINAWEIBO = "user_sinaweibo"; // 新浪微博
	public static String KEY_USERWECHAT = "user_wechat"; // 微信
	public static String KEY_USERSCHOOL = "user_school"; // 学校
	public static String KEY_USERHOBBY = "user_hobby"; // 兴趣爱好
	public static String KEY_USECONSTELLATION = "user_constellation"; // 星座
	public static String KEY_USERNORMALADDR = "user_normaladdr"; // 常用地址

	// 用来存放积分名称及文案
	public static String str_pointname = "积分";

	
	/**
	 * Like the other SP names, these values are not final, so reassigning one at runtime redirects
	 * every later read and write.
	 */
	public static String SP_USERCOUNT = "user_count";	// 记录用户信息

	public static String SP_USERMESSAGETIME = "user_messagetime";	// 记录用户上次获取站内信息的时间

	/**
	 * Unlike most intent keys it is lowercase, but it must still be unique among the intent keys.
	 */
	public static String INTENT_QACLASS_ID = "intent_qaclass_id";	// 我的问答,所传递的QAClassId
	
	
	// //////////////////////////////////////////////////////////////////////////////////////////

	public static boolean isUploading = false;	// 是否正在上传文件

	/**
	 * Compared by reference in BaseRequestAsyncTask.onPostExecute to decide whether a message is
	 * shown. It holds a strong static reference until it is reassigned.
	 */
	public static Activity currentActivity;
}
