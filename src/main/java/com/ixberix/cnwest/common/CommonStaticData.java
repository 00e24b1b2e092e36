/*
 * Gathers app-wide constants and a little shared mutable state. The constants cover login-state
 * codes, news, navigation and display type codes, stored-setting names and keys, activity request
 * and result codes, and font sizes. The location fields and the class lists are plain static
 * variables that other code assigns and reads. Until then they hold the defaults set here, and
 * afterwards they hold whatever was last assigned.
 */
package com.ixberix.cnwest.common;

import com.ixberix.cnwest.base.BaseBean;

import java.util.List;

public class CommonStaticData {
	/**
	 * 登录状态  无
	 */
	public static final int LOGINSTATE_NONE = 0;
	/**
	 * 登录状态    普通
	 */
	public static final int LOGINSTATE_NORMAL = 1;
	/**
	 * 登录状态   新浪
	 */
	public static final int LOGINSTATE_SINA = 2;
	/**
	 * 登录状态  腾讯
	 */
	public static final int LOGINSTATE_QQ = 3;
	
	/*
	 * 新闻
	 */
	public static final String NEWSTYPE_NEWS = "1";
	/**
	 * 特色
	 */
	public static final String NEWSTYPE_TEISE = "2";

	/**
	 * 导航标识符：无
	 */
	public static final String MARK_NO = "0";
	/**
	 * 导航标识符：图片
	 */
	public static final String MARK_PICS = "1";
	/**
	 * 导航标识符：视频
	 */
	public static final String MARK_VIDEO = "2";
	/**
	 * 导航标识符：音频
	 */
	public static final String MARK_AUDIO = "3";
	/**
	 * 新闻类型：推荐
	 */
	public static final int NEWSTYPE_RECOMMEND = 6;
	/**
	 * 新闻类型：电视台
	 */
	public static final int NEWSTYPE_ETV = 1;
	/**
	 * 新闻类型：活动
	 */
	public static final int NEWSTYPE_HUODONG = 1000;
	/**
	 * 新闻类型：天才班
	 */
	public static final int NEWSTYPE_GENIUS = 3;
	/**
	 * 新闻类型：爱心献
	 */
	public static final int NEWSTYPE_LOVEXIAN = 2;
	/**
	 * 新闻类型：教师
	 */
	public static final int NEWSTYPE_TEACHER = 8;
	/*
	 * 导航分类
	 */
	/**
	 * 导航：新闻专题
	 */
	public static final String TYPE_NEWS = "1";
	/**
	 * 导航：图片专题
	 */
	public static final String TYPE_PICS = "3";
	/**
	 * 导航：小图类别
	 */
	public static final String TYPE_SMALLPIC = "2";
	/**
	 * 导航：大图类别
	 */
	public static final String TYPE_BIGPIC = "5";
	/**
	 * 导航：单图类别
	 */
	public static final String TYPE_SINGLEPIC = "4";
	/**
	 * 显示类型：新闻
	 */
	public static final String SHOW_TYPE_NEWS = "1";
	/**
	 * 显示类型：图片
	 */
	public static final String SHOW_TYPE_PIC = "2";
	/**
	 * 显示类型：网页链接
	 */
	public static final String SHOW_TYPE_WAP = "3";
	/**
	 * 显示类型：热点
	 */
	public static final String SHOW_TYPE_HOT = "4";
	/**
	 * 显示类型：专题
	 */
	public static final String SHOW_TYPE_ZHUAN = "5";
	/**
	 * 导航栏id类别：相关推荐
	 */
	public static final String TYPE_NAV_TYPEID_RELATED = "1";
	/**
	 * 导航栏id类别：消息
	 */
	public static final String TYPE_NAV_TYPEID_MESSAGE = "2";
	/**
	 * 导航栏id类别：动态
	 */
	public static final String TYPE_NAV_TYPEID_DYNAMIC = "3";
	/**
	 * 导航栏id类别：影视
	 */
	public static final String TYPE_NAV_TYPEID_MOVIE = "7";
	/**
	 * 导航栏id类别名称
	 */
	public static final String TYPE_NAV_TYPEID_MOVIENAME = "教育";
	
	/**
	 * Unlike the codes above, these name strings are not final, so an assignment elsewhere would
	 * change the name that every later reader uses.
	 */
	public static String SP_LOCATION = "location";
	public static String KEY_LOCATION_PROVINCE = "loc_province";
	public static String KEY_LOCATION_CITY = "loc_city";
	public static String KEY_LOCATION_DISTRICT = "loc_district";
	/**
	 * Starts false, and nothing in this class sets it, so it only becomes true when other code
	 * assigns it.
	 */
	public static boolean LOCATION_SUCCESS = false;

	/**
	 * Province, city and district default to empty strings, so they can be concatenated or shown
	 * directly. Coordinate and address below default to null and need a null check first. The PM
	 * value starts as placeholder text until replaced.
	 */
	public static String LOCATION_PROVINCE = "";
	public static String LOCATION_CITY = "";
	public static String LOCATION_DISTRICT = "";
		
	public static String LOCATION_COORDINATE = null;//坐标
	public static String LOCATION_ADDRESS = null;//地址
	public static String LOCATION_PM = "暂无数据";
	public static String SPPMINFO="sppminfo";
	public static String SPPMAQI="pmaqi";
	public static String SP_LOADURL = "loadurl";
	public static String SP_GUIDE_All = "guideall";
	public static String SP_GUIDE_HANDSPHOTO = "guidehandsphoto";
	public static String SP_GUIDE_DINGYUE = "guidedingyue";
	
	public static final String KEY_ACTIVITY_FINISH = "finsh";
	public static final String VALUE_ACTIVITY_FINISH = "finsh";
	public static final int RESULT_ACTIVITY_FINISH = 1;

	/**
	 * Activity请求码
	 */
	public static final int REQUEST_ACTIVITY_ARTICLE = 1;
	/**
	 * Login and related request codes run from 3 to 7; the value 2 is not used in this group.
	 */
	public static final int REQ_ACTIVITY_LOGIN = 3;
	public static final int REQ_ACTIVITY_CAMERA = 4;
	public static final int REQ_ACTIVITY_EDITIMAGE = 5;
	public static final int REQ_USERCENTERACTIVITY_SIGNOUT = 6;
	public static final int REQ_LOGIN_FINISHED = 7;
	/**
	 * The photo request codes form their own range from 0 to 2.
	 */
	public static final int REQ_PHOTOBACK = 0;
	public static final int REQ_PHOTOCARMERA = 1;
	public static final int REQ_PHOTOSDCARD = 2;
	/**
	 * 字体大小
	 */
	public static int[] fontSizes = { 3, 4, 5 };
	
	
	/**
	 * These lists start null and are only ever assigned by other code, so readers must handle null
	 * until they are filled.
	 */
	public static List<BaseBean> lovexianClasslist;
	public static List<BaseBean> teacherClasslist;
	public static List<BaseBean> etvnewsClasslist;
	public static List<BaseBean> geniusClasslist;
}
