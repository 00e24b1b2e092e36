/*
 * Holds one ranking row: a user's nickname and question total.
 */
package com.ixberix.cnwest.bean;

import com.ixberix.cnwest.base.BaseBean;

public class QARankingBean extends BaseBean{

	/**
	 * 提问总数
	 */
	private Integer qasum;
	/**
	 * 用户昵称
	 */
	private String nickname;
	
	/**
	 * Boxed, so this returns null when the value was never set.
	 */
	public Integer getQasum() {
		return qasum;
	}
	public void setQasum(Integer qasum) {
		this.qasum = qasum;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
