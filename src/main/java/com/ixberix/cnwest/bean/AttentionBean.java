/*
 * One user in a fan or like list, read from server JSON by field name.
 */
package com.ixberix.cnwest.bean;

import com.ixberix.cnwest.base.BaseBean;

/**
 * 用户列表（粉丝、点赞的人）中的一个用户
 */
public class AttentionBean extends BaseBean {

	/**
	 * ID（点赞列表中为用户ID）
	 */
	private String id;
	/**
	 * 用户ID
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
	 * 1已关注
	 */
	private String isattention;

	public String getId() {
		return id;
	}

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getFacepicurl() {
		return facepicurl;
	}

	public String getIsattention() {
		return isattention;
	}

	/**
	 * The only setter, so the follow state can change after loading; "1" means the logged-in user
	 * follows this user.
	 */
	public void setIsattention(String isattention) {
		this.isattention = isattention;
	}
}
