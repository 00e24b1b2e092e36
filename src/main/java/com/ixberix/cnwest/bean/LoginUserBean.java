/*
 * Profile of the logged-in user as the server sends it, with a setter for each editable field so
 * the app can change values and send the bean back through getJsonObject. Apart from userid and
 * sex, the numeric values are kept as strings. coordinate and location have no accessors, so only
 * reflection, such as getJsonObject, reads them.
 */
package com.ixberix.cnwest.bean;

import com.ixberix.cnwest.base.BaseBean;

/**
 * 登录用户信息
 */
public class LoginUserBean extends BaseBean {

	/**
	 * 用户ID
	 */
	private Integer userid;
	/**
	 * 用户名
	 */
	private String username;
	/**
	 * 密码
	 */
	private String password;
	/**
	 * 积分
	 */
	private String point;
	/**
	 * 昵称
	 */
	private String nickname;
	/**
	 * 真实姓名
	 */
	private String realname;
	/**
	 * 电子邮件
	 */
	private String email;
	/**
	 * 手机号
	 */
	private String phonenum;
	/**
	 * 地址
	 */
	private String address;
	/**
	 * 介绍
	 */
	private String descriptions;
	/**
	 * 新浪微博
	 */
	private String sinaweibo;
	/**
	 * 微信
	 */
	private String wechat;
	/**
	 * 学校
	 */
	private String school;
	/**
	 * 兴趣爱好
	 */
	private String hobby;
	/**
	 * 星座
	 */
	private String constellation;
	/**
	 * 常用地址
	 */
	private String normaladdr;
	/**
	 * 头像
	 */
	private String facepicurl;
	/**
	 * 性别 1男 0女
	 */
	private Integer sex;
	/**
	 * 生日
	 */
	private String birthday;
	/**
	 * 被关注数
	 */
	private String supportnum;
	/**
	 * 关注数
	 */
	private String attentionnum;
	/**
	 * 作品数
	 */
	private String pronum;
	/**
	 * 收藏数
	 */
	private String collectionnum;
	/**
	 * 经纬度坐标，由UtilTools.getLocationBean填入
	 */
	private String coordinate;
	/**
	 * 地址，由UtilTools.getLocationBean填入
	 */
	private String location;

	/**
	 * An Integer, unlike the string ids of the other beans; BaseRequestPost adds it to each post
	 * as loginid while a user is logged in.
	 */
	public Integer getUserid() {
		return userid;
	}

	public void setUserid(Integer userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Kept as given. getJsonObject sends it along with every other non-null field, so a request
	 * built from this bean carries it unless it is first set to null.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Text, not a number. To compute with it, parse it first, for example with
	 * NumberTools.stringToInt, which turns a null or blank value into 0.
	 */
	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(String descriptions) {
		this.descriptions = descriptions;
	}

	public String getSinaweibo() {
		return sinaweibo;
	}

	public void setSinaweibo(String sinaweibo) {
		this.sinaweibo = sinaweibo;
	}

	public String getWechat() {
		return wechat;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getNormaladdr() {
		return normaladdr;
	}

	public void setNormaladdr(String normaladdr) {
		this.normaladdr = normaladdr;
	}

	public String getFacepicurl() {
		return facepicurl;
	}

	public void setFacepicurl(String facepicurl) {
		this.facepicurl = facepicurl;
	}

	/**
	 * 1 for male and 0 for female; a null value is left out of getJsonObject's output.
	 */
	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * This count and the next three can be set but have no getters; getJsonObject still sends them
	 * once they are non-null.
	 */
	public void setSupportnum(String supportnum) {
		this.supportnum = supportnum;
	}

	public void setAttentionnum(String attentionnum) {
		this.attentionnum = attentionnum;
	}

	public void setPronum(String pronum) {
		this.pronum = pronum;
	}

	public void setCollectionnum(String collectionnum) {
		this.collectionnum = collectionnum;
	}
}
