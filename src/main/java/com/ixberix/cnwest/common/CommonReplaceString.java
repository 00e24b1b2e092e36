package com.ixberix.cnwest.common;

// 代替文件里面的字符串的类
public class CommonReplaceString {

	// 积分
	public static String pointname = "积分";

}
