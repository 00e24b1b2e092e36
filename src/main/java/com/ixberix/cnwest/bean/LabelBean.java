/*
 * Holds one selectable tag: its id, the id of the column it belongs to, its display name and a
 * checked flag. All the strings start as "", so getters return empty text rather than null unless
 * a setter is passed null.
 */
package com.ixberix.cnwest.bean;

import com.ixberix.cnwest.base.BaseBean;

/**
 * 标签Bean
 * 
 * 
 */
public class LabelBean extends BaseBean {

	/**
	 * ID
	 */
	private String id = "";
	/**
	 * 该标签的所属栏目新ID
	 */
	private String newsclassid = "";
	/**
	 * 标签名称
	 */
	private String newsclassname = "";
	/**
	 * 是否选中
	 */
	private boolean ischecked = false;

	public LabelBean() {

	}

	/**
	 * Only the name is set; id and newsclassid keep their "" defaults, and ischecked stays false.
	 */
	public LabelBean(String newsclassname) {
		this.newsclassname = newsclassname;
	}

	public LabelBean(String id, String newsclassid, String newsclassname) {
		this.id = id;
		this.newsclassid = newsclassid;
		this.newsclassname = newsclassname;
	}

	public void setId(String id) {
		this.id = id;

	}

	public String getId() {
		return id;
	}

	public void setNewsclassname(String newsclassname) {
		this.newsclassname = newsclassname;
	}

	public String getNewsclassname() {
		return newsclassname;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

	/**
	 * Uses the get prefix instead of is, so code that looks up accessors by name must use
	 * getIschecked.
	 */
	public boolean getIschecked() {
		return ischecked;
	}

	public String getNewsclassid() {
		return newsclassid;
	}

	public void setNewsclassid(String newsclassid) {
		this.newsclassid = newsclassid;
	}
}
