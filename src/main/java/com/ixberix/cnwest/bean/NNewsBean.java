/*
 * Holds one post. The ids, the comment count and the display seconds are Integers, the other
 * values are strings, and comment is kept as raw JSON until someone reads it.
 */
package com.ixberix.cnwest.bean;

import org.json.JSONArray;

import com.ixberix.cnwest.base.BaseBean;

/**
 * 帖子（新闻）Bean，字段名即服务器JSON键名；多值字段用"{$}"分隔
 */
public class NNewsBean extends BaseBean {

	/**
	 * 帖子ID
	 */
	private Integer id;
	/**
	 * 作者用户ID
	 */
	private Integer userid;
	/**
	 * 作者昵称
	 */
	private String nickname;
	/**
	 * 作者头像
	 */
	private String facepicurl;
	/**
	 * 发布时间 yyyy-MM-dd HH:mm:ss
	 */
	private String createtime;
	/**
	 * 帖子内容
	 */
	private String newstitle;
	/**
	 * 图片地址列表
	 */
	private String listpicurl;
	/**
	 * 点赞人昵称列表
	 */
	private String supportname;
	/**
	 * 点赞人ID列表
	 */
	private String supportid;
	/**
	 * 点赞人头像列表，与supportid一一对应
	 */
	private String supportfacepicurl;
	/**
	 * 帖子下的评论（FloorCommentBean数组），JSONArray不能序列化，传递前需置空
	 */
	private JSONArray comment;
	/**
	 * 评论总数
	 */
	private Integer commentnum;
	/**
	 * 显示秒数，有值时到时从列表移除
	 */
	private Integer stilltime;
	/**
	 * 练习名称列表
	 */
	private String exercisename;
	/**
	 * 练习ID列表
	 */
	private String exerciseid;
	/**
	 * 标签名称列表
	 */
	private String newsclassname;
	/**
	 * 标签ID列表
	 */
	private String newsclassid;
	/**
	 * 分享链接
	 */
	private String cnwestnewsurl;
	/**
	 * 链接/用户ID/标签ID，随newsshowtype而定
	 */
	private String bbsurl;
	/**
	 * 显示类型
	 */
	private String newsshowtype;
	/**
	 * 图集标题列表
	 */
	private String newspictitle;
	/**
	 * 图集图片列表
	 */
	private String newspicurl;
	/**
	 * 图集描述列表
	 */
	private String newspicsummary;

	public Integer getId() {
		return id;
	}

	public Integer getUserid() {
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

	public String getNewstitle() {
		return newstitle;
	}

	public String getListpicurl() {
		return listpicurl;
	}

	public String getSupportname() {
		return supportname;
	}

	public String getSupportid() {
		return supportid;
	}

	/**
	 * After splitting on "{$}", index i here goes with index i of supportid; for example, "3{$}8"
	 * with "a.jpg{$}b.jpg" pairs user 3 with a.jpg.
	 */
	public String getSupportfacepicurl() {
		return supportfacepicurl;
	}

	public JSONArray getComment() {
		return comment;
	}

	/**
	 * The only setter. Set it to null before Java serialization of the bean, for example into an
	 * Intent or Bundle, because a non-null JSONArray makes serialization throw
	 * NotSerializableException.
	 */
	public void setComment(JSONArray comment) {
		this.comment = comment;
	}

	/**
	 * An Integer, so a missing value is null rather than 0; test for null before unboxing, as in
	 * this getter's callers and in getStilltime's.
	 */
	public Integer getCommentnum() {
		return commentnum;
	}

	public Integer getStilltime() {
		return stilltime;
	}

	public String getExercisename() {
		return exercisename;
	}

	public String getExerciseid() {
		return exerciseid;
	}

	public String getNewsclassname() {
		return newsclassname;
	}

	public String getNewsclassid() {
		return newsclassid;
	}

	public String getCnwestnewsurl() {
		return cnwestnewsurl;
	}

	/**
	 * Read it together with getNewsshowtype, since the same string may be a link, a user id or a
	 * tag id.
	 */
	public String getBbsurl() {
		return bbsurl;
	}

	public String getNewsshowtype() {
		return newsshowtype;
	}

	/**
	 * These three gallery lists supply the title, url and description that UtilTools.getPicUrls
	 * puts into each NewsPictureBean.
	 */
	public String getNewspictitle() {
		return newspictitle;
	}

	public String getNewspicurl() {
		return newspicurl;
	}

	public String getNewspicsummary() {
		return newspicsummary;
	}
}
