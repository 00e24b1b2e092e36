/*
 * Plain holder for one exercise topic: its id, name, picture URL and exercise count, read and
 * written through getters and setters. toString prints all four fields.
 */
package com.ixberix.cnwest.bean;

import com.ixberix.cnwest.base.BaseBean;

public class ExerciseBean extends BaseBean{

	/**
	 * ID
	 */
	private String id;
	/**
	 * 专题名称
	 */
	private String newsclassname;
	/**
	 * 专题图片
	 */
	 private String newsclasspicurl;
	 /**
	  * 专题下练习数
	  */
	 private Integer exercisecount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNewsclassname() {
		return newsclassname;
	}

	/**
	 * Boxed Integer, so it is null until set, and unboxing it to int would throw.
	 */
	public Integer getExercisecount() {
		return exercisecount;
	}

	public void setExercisecount(Integer exercisecount) {
		this.exercisecount = exercisecount;
	}

	public void setNewsclassname(String newsclassname) {
		this.newsclassname = newsclassname;
	}

	public String getNewsclasspicurl() {
		return newsclasspicurl;
	}

	public void setNewsclasspicurl(String newsclasspicurl) {
		this.newsclasspicurl = newsclasspicurl;
	}

	/**
	 * Fields that were never set print as "null".
	 */
	@Override
	public String toString() {
		return "ExerciseBean [id=" + id + ", newsclassname=" + newsclassname
				+ ", newsclasspicurl=" + newsclasspicurl + ", exercisecount="
				+ exercisecount + "]";
	}
}
