/*
 * A comment shown under a post, read from server JSON by field name.
 */
package com.ixberix.cnwest.bean;

import com.ixberix.cnwest.base.BaseBean;

/**
 * 帖子下显示的评论
 */
public class FloorCommentBean extends BaseBean {

	/**
	 * 评论ID
	 */
	private String id;
	/**
	 * 评论人
	 */
	private String name;
	/**
	 * 被回复人，不是回复时为空
	 */
	private String parentusername;
	/**
	 * 评论内容
	 */
	private String content;
	/**
	 * 评论人ID
	 */
	private String userid;
	/**
	 * 被回复人ID
	 */
	private String parentuserid;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null or empty for a plain comment; when set, the comment is a reply, and parentuserid gives
	 * that same user's id.
	 */
	public String getParentusername() {
		return parentusername;
	}

	public String getContent() {
		return content;
	}

	public String getUserid() {
		return userid;
	}

	public String getParentuserid() {
		return parentuserid;
	}
}
