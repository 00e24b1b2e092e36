/*
 * Static helpers for date strings, built on DateTools: they read the current time in three fixed
 * patterns, trim timestamp text for display, turn a past "yyyy-MM-dd HH:mm:ss" timestamp into a
 * coarse elapsed-time label, and compare two such timestamps. Each method is independent and keeps
 * no state beyond the public pattern fields, which getNow, getNowDate and getNowHHmm pass to
 * getNowDate(String).
 */
package cn.velvetix.android.common.util;

import cn.goso.utility.DateTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateHelper extends DateTools{
	/**
	 * Public and non-final, so a change here alters what getNow returns everywhere.
	 */
	public static String myFormat = "yyyy-MM-dd HH:mm:ss";
	public static String dateFormat = "yyyy-MM-dd";
	public static String HHmmFormat = "HH:mm";
	
	/**
	 * 获得当前时间
	 * @return String
	 **/
	public static String getNow(){
		return getNowDate(myFormat);
	}
	
	/**
	 * 获得当前日期
	 * @return String
	 **/
	public static String getNowDate(){
		return getNowDate(dateFormat);
	}
	/**
	 * 获得当前时间（24时间制）
	 * @return String
	 **/
	public static String getNowHHmm(){
		return getNowDate(HHmmFormat);
	}
	/**
	 * 截取时间，去掉年份和秒
	 **/
	public static String getNewsTime(String str){
		String time=null;		
		if (str!=null && !str.equals("")) {
			// Drops everything up to and including the first '-', then everything from the last
			// ':' on. For example "2014-05-06 12:30:45" becomes "05-06 12:30:45" and then "05-06
			// 12:30". Null or empty input returns null.
			time = str.substring(str.indexOf('-')+1, str.length());
			time.lastIndexOf(':');
			time= time.substring(0,time.lastIndexOf(':'));	
		}
		return time;
	}
	
	/**
	 * 去掉时间中最后一个“.”之后的部分
	 */
	public static String getNewsCreateTime(String str){
		
		String time="";
		if (str!=null && !str.equals("")) {
			// Keeps the text before the last '.', so "2014-05-06 12:30:45.0" becomes "2014-05-06
			// 12:30:45". Null or empty input returns "", unlike getNewsTime.
			time = str.substring(0,str.lastIndexOf('.'));		 
		}
		return time;
		
	}
	
	/**
	 * 获得当前时间和传入的时间的时间差
	 * @param time 时间字符串
	 * @param name 后缀名
	 * @return 差值
	 */
	public static String cntTimeDifference(String time,String name){
		
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar nowCal = Calendar.getInstance();
		Calendar oldCal = Calendar.getInstance();
		String timeDifference;
		try {
			// A parse failure jumps to the catch block, which returns a fixed fallback label.
			oldCal.setTime(myFormatter.parse(time));
			// Each field difference can be negative on its own, for example across a month
			// boundary. Only the weighted sum below is used.
			int year = nowCal.get(Calendar.YEAR) - oldCal.get(Calendar.YEAR);
			int month = nowCal.get(Calendar.MONTH) - oldCal.get(Calendar.MONTH);
			int day = nowCal.get(Calendar.DAY_OF_MONTH) - oldCal.get(Calendar.DAY_OF_MONTH);
			int hour = nowCal.get(Calendar.HOUR_OF_DAY) - oldCal.get(Calendar.HOUR_OF_DAY);
			int min = nowCal.get(Calendar.MINUTE) - oldCal.get(Calendar.MINUTE);
			// 按每月30天、每年365天折算成分钟
			int totalMin = hour * 60 + min + day * 24 * 60 + month * 30 * 24 * 60 + year * 365 * 24 * 60;
			// The checks are strict, so exactly 60 minutes still falls into the minutes branch.
			// Integer division floors. For example, from 2015-01-01 08:00 to 2015-01-03 10:30,
			// totalMin = 2*1440 + 2*60 + 30 = 3030, which is above 1440, so the result is
			// 3030/1440 = 2 followed by the day unit and name.
			if (totalMin > 365 * 24 * 60) {
				timeDifference = totalMin / (365 * 24 * 60) + "\u5e74" + name;
			} else if (totalMin > 30 * 24 * 60) {
				timeDifference = totalMin / (30 * 24 * 60) + "\u6708" + name;
			} else if (totalMin > 24 * 60) {
				timeDifference = totalMin / (24 * 60) + "\u5929" + name;
			} else if (totalMin > 60) {
				timeDifference = totalMin / 60 + "\u5c0f\u65f6" + name;
			} else if (totalMin > 0) {
				timeDifference = totalMin + "\u5206\u949f" + name;
			} else {
				// A zero or negative difference gives a fixed label with no name suffix.
				timeDifference = "\u521a\u521a";
			}
		} catch (Exception e) {
			e.printStackTrace();
			timeDifference = "\u672a\u77e5\u65f6\u95f4";
		}
		return timeDifference;
	}
	
	//比较t1，t2时间大小，t1大t2小 则返回1，
	public static int timeCompare(String t1, String t2) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c1 = Calendar.getInstance();// 获取日期对象
		Calendar c2 = Calendar.getInstance();
		// If either string fails to parse, the calendars that have not been set yet keep the
		// instant from getInstance, and the comparison still runs.
		try {
			c1.setTime(formatter.parse(t1));
			c2.setTime(formatter.parse(t2));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return c1.compareTo(c2);
	}

}
