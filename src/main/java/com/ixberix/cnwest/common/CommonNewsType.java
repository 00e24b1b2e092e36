package com.ixberix.cnwest.common;

/**
 * 栏目类型的判断，写死的...
 * 
 * 
 */
public class CommonNewsType {
	// 一般栏目新闻
	public static int News = 1;
	// 图集类型的新闻
	public static int Pic = 2;
	// 滚动新闻
	public static int Broken = 3;
	// 首页和周刊都当作首页来处理
	public static int Main = 4;
	// 美女频道的跳转
	public static int Life = 5;
	// 廉政教育
	public static int Cheap = 6;
	// 视频频道
	public static int VideoClass = 7;
	// 头条滚动图
	public static int Scroll = 8;
	// 随手拍类型
	public static int HandPhoto = 9;
	// 广电主页滚动图
	public static int MainScroll = 10;
}
