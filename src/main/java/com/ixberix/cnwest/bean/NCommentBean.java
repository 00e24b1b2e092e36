/*
 * One comment in a comment floor, read from server JSON by field name, with getters only.
 */
package com.ixberix.cnwest.bean;

import com.ixberix.cnwest.base.BaseBean;

/**
 * 评论楼层中的一条评论
 */
public class NCommentBean extends BaseBean {

	/**
	 * 评论ID
	 */
	private Integer id;
	/**
	 * 评论人
	 */
	private String name;
	/**
	 * 评论内容
	 */
	private String content;
	/**
	 * 被顶次数
	 */
	private Integer support = 0;
	/**
	 * 评论时间
	 */
	private String createtime;
	/**
	 * 评论人头像
	 */
	private String facepicurl;
	/**
	 * 评论人ID
	 */
	private Integer userid;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Starts at 0 rather than null, so it is 0 unless a value is filled in, and getJsonObject
	 * always includes it.
	 */
	public Integer getSupport() {
		return support;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getFacepicurl() {
		return facepicurl;
	}

	public Integer getUserid() {
		return userid;
	}
}
