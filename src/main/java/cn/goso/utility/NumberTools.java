/*
 * Parses trimmed decimal text to an int, giving 0 for null, non-numeric or out-of-range input.
 */
package cn.goso.utility;

/**
 * 数字工具
 */
public class NumberTools {

	/**
	 * 字符串转整数，null或非数字时返回0
	 **/
	public static int stringToInt(String str) {
		if (str == null) {
			return 0;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
