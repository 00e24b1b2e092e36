/*
 * Plain holder for one sticker record, with getters and setters and no logic. The numeric fields
 * are primitive ints, so unset values read as 0 rather than null. createtime is kept as a raw
 * string with no parsing.
 */
package com.ixberix.cnwest.bean;

import com.ixberix.cnwest.base.BaseBean;

public class StickerBean extends BaseBean{

	/**
	 * Also a primitive int, unlike the String ids in the other beans, so code that compares ids
	 * across them must convert.
	 */
	private int id;
	private int newsclassid;
	private String stickername;
	private String stickericourl;
	private String stickerpicurl;
	private String createtime;
	private int isshow;
	private int sort;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getNewsclassid() {
		return newsclassid;
	}
	public void setNewsclassid(int newsclassid) {
		this.newsclassid = newsclassid;
	}
	public String getStickername() {
		return stickername;
	}
	public void setStickername(String stickername) {
		this.stickername = stickername;
	}
	public String getStickericourl() {
		return stickericourl;
	}
	public void setStickericourl(String stickericourl) {
		this.stickericourl = stickericourl;
	}
	public String getStickerpicurl() {
		return stickerpicurl;
	}
	public void setStickerpicurl(String stickerpicurl) {
		this.stickerpicurl = stickerpicurl;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	/**
	 * isshow and sort are raw ints passed through with no range check.
	 */
	public int getIsshow() {
		return isshow;
	}
	public void setIsshow(int isshow) {
		this.isshow = isshow;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
}
