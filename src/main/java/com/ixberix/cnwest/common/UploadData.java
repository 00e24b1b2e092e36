/*
 * Static fields shared across the app: a list of BaseBean image entries and two question strings.
 */
package com.ixberix.cnwest.common;

import com.ixberix.cnwest.base.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class UploadData
{
	public static List<BaseBean> imageList = new ArrayList<BaseBean>();

	/**
	 * 答题
	 */
	public static String etQuestContent = "";
	public static String etQuestAnswer = "";
}
