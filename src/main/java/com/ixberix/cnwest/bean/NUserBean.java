package com.ixberix.cnwest.bean;

import com.ixberix.cnwest.base.BaseBean;

/**
 * 用户位置信息，由UtilTools.getLocationBean填入
 */
public class NUserBean extends BaseBean {

	/**
	 * 经纬度坐标
	 */
	private String coordinate;
	/**
	 * 地址
	 */
	private String location;
}
