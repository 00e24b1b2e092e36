package com.ixberix.cnwest.tools;

import com.ixberix.dingge.R;

public class WeatherTools {

	/**
	 * Maps a weather title such as "晴", "多云" or "雷阵雨" to its large icon.
	 * 
	 * @param title
	 * @return the drawable id, or null when the title is not known
	 */
	public static Integer getBigImage(String title) {
		if (title == null) {
			return null;
		}
		if (title.contains("雷")) {
			return R.drawable.weather_thunder;
		}
		if (title.contains("雪")) {
			return R.drawable.weather_snow;
		}
		if (title.contains("雨")) {
			return R.drawable.weather_rain;
		}
		if (title.contains("雾") || title.contains("霾")) {
			return R.drawable.weather_fog;
		}
		if (title.contains("沙") || title.contains("尘")) {
			return R.drawable.weather_dust;
		}
		if (title.contains("阴")) {
			return R.drawable.weather_overcast;
		}
		if (title.contains("云")) {
			return R.drawable.weather_cloudy;
		}
		if (title.contains("晴")) {
			return R.drawable.weather_sunny;
		}
		return null;
	}
}
