/*
 * One gallery picture whose title, address and description are set only by the constructor; with
 * no setters, it is read-only afterwards.
 */
package com.ixberix.cnwest.bean;

import com.ixberix.cnwest.base.BaseBean;

/**
 * 图集中的一张图片，由UtilTools.getPicUrls生成
 */
public class NewsPictureBean extends BaseBean {

	/**
	 * 标题
	 */
	private String title;
	/**
	 * 图片地址
	 */
	private String url;
	/**
	 * 描述
	 */
	private String description;

	public NewsPictureBean(String title, String url, String description) {
		this.title = title;
		this.url = url;
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}
}
