/*
 * One entry of the activity feed as read from server JSON. Only getters are declared, so values
 * reach the fields by reflection on their names, which must match the server keys exactly. Every
 * field is a String, including the ids and the time.
 */
package com.ixberix.cnwest.bean;

import com.ixberix.cnwest.base.BaseBean;

/**
 * 动态
 */
public class ActionBean extends BaseBean {

	/**
	 * 动态发起人ID
	 */
	private String userid;
	/**
	 * 昵称
	 */
	private String nickname;
	/**
	 * 头像
	 */
	private String facepicurl;
	/**
	 * 时间 yyyy-MM-dd HH:mm:ss
	 */
	private String createtime;
	/**
	 * support/share/comment/attention/add
	 */
	private String action;
	/**
	 * 帖子内容
	 */
	private String newstitle;
	/**
	 * 被关注人昵称
	 */
	private String toname;
	/**
	 * 对象用户ID
	 */
	private String toid;
	/**
	 * 帖子ID，关注动态时为空
	 */
	private String newsid;

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getFacepicurl() {
		return facepicurl;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getAction() {
		return action;
	}

	public String getNewstitle() {
		return newstitle;
	}

	public String getToname() {
		return toname;
	}

	public String getToid() {
		return toid;
	}

	public String getNewsid() {
		return newsid;
	}
}
