/*
 * One private message, or one conversation in a list, read from server JSON by field name.
 */
package com.ixberix.cnwest.bean;

import com.ixberix.cnwest.base.BaseBean;

/**
 * 私信，服务器键名为userid
 */
public class MessageBean extends BaseBean {

	/**
	 * 发信人（会话列表中为对方）ID
	 */
	private String userid;
	/**
	 * 收信人ID
	 */
	private String toid;
	/**
	 * 昵称
	 */
	private String nickname;
	/**
	 * 内容
	 */
	private String message;
	/**
	 * 头像
	 */
	private String facepicurl;
	/**
	 * 时间 yyyy-MM-dd HH:mm:ss
	 */
	private String createtime;
	/**
	 * 0未读 1已读
	 */
	private String isread;

	/**
	 * The getter is named getUserId, but the field, and so the JSON key, stays userid; reflection
	 * goes by field names, so renaming the field would change the key.
	 */
	public String getUserId() {
		return userid;
	}

	public void setUserId(String userid) {
		this.userid = userid;
	}

	/**
	 * toid can be set but not read here; getJsonObject still sends it once it is non-null.
	 */
	public void setToid(String toid) {
		this.toid = toid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFacepicurl() {
		return facepicurl;
	}

	public void setFacepicurl(String facepicurl) {
		this.facepicurl = facepicurl;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}
}
