package cn.goso.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateTools {

	/**
	 * 按格式获得当前时间
	 * @param pattern SimpleDateFormat格式，如"yyyy-MM-dd HH:mm:ss"
	 * @return String
	 **/
	public static String getNowDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
