/*
 * A saved post with its owner and picture list, read from server JSON by field name; it has
 * getters only.
 */
package com.ixberix.cnwest.bean;

import com.ixberix.cnwest.base.BaseBean;

/**
 * 收藏
 */
public class CollectionBean extends BaseBean {

	/**
	 * 帖子ID
	 */
	private String newsid;
	/**
	 * 用户ID
	 */
	private String userid;
	/**
	 * 图片地址列表
	 */
	private String listpicurl;

	public String getNewsid() {
		return newsid;
	}

	public String getUserid() {
		return userid;
	}

	public String getListpicurl() {
		return listpicurl;
	}
}
