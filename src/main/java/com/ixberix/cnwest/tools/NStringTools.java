/*
 * Small string helpers: a default for empty or "null" values, a literal split that drops empty
 * pieces, and a regex that reads a width and height from the end of an image url.
 */
package com.ixberix.cnwest.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class NStringTools {

	/**
	 * 图片地址中带的尺寸，如".../abc_640x480.jpg"
	 */
	private static final Pattern IMAGE_SIZE = Pattern.compile("_(\\d+)x(\\d+)\\.\\w+$");

	/**
	 * value为null、""或"null"时返回def，否则返回value
	 */
	public static String GetResultString(String value, String def) {
		return value == null || value.length() == 0 || value.equals("null") ? def : value;
	}

	/**
	 * 按字面分隔符拆分字符串，去掉空项；s为null时返回null
	 */
	public static List<String> nSplit(String s, String separator) {
		if (s == null)
			return null;
		List<String> list = new ArrayList<String>();
		int start = 0;
		// The <= lets a trailing piece be read, and after it start moves past the end and the loop
		// stops. For example, "a,,b" split on "," gives "a" and "b".
		while (start <= s.length()) {
			int next = s.indexOf(separator, start);
			if (next < 0)
				next = s.length();
			if (next > start)
				list.add(s.substring(start, next));
			start = next + separator.length();
		}
		return list;
	}

	/**
	 * 从图片地址中取出宽和高，地址中没有尺寸时返回null
	 */
	public static List<Integer> getImageAttrFromUrl(String url) {
		Matcher matcher = IMAGE_SIZE.matcher(url == null ? "" : url);
		// A width of 0 counts as no size, and the height is not checked. For example,
		// ".../a_640x480.jpg" gives [640, 480].
		if (!matcher.find() || Integer.parseInt(matcher.group(1)) == 0)
			return null;
		List<Integer> list = new ArrayList<Integer>();
		list.add(Integer.valueOf(matcher.group(1)));
		list.add(Integer.valueOf(matcher.group(2)));
		return list;
	}
}
