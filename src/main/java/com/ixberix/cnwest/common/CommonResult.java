/*
 * Server reply "result" codes: 1 success, 2 message to show, 3 server error.
 */
package com.ixberix.cnwest.common;

public class CommonResult {
	/**
	 * 返回结果为1表示成功
	 */
	public  static  String SUCCESS="1";
	/**
	 * 返回结果为2表示返回提示信息
	 */
	public  static  String MESSAGE="2";
	/**
	 * 返回结果为3表示为服务器错误
	 */
	public  static  String FAIL="3";
	
}
