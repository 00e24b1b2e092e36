/*
 * Both public methods share download. It fetches the url with 10-second connect and read timeouts,
 * rejects any status but 200, and reads the body line by line in the given charset, joining the
 * lines with the chosen separator.
 */
package com.ixberix.cnwest.tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通过HTTP下载文本文件，在后台线程调用
 */
public class FileHelper {

	/**
	 * 下载整个文本并去掉首尾空白，失败时返回null
	 */
	public static String getText(String url, String charset) {
		String text = download(url, charset, "");
		return text == null ? null : text.trim();
	}

	/**
	 * 逐行下载文本，行之间用"\n"连接，失败时返回null
	 */
	public static String getTextByline(String url, String charset) {
		return download(url, charset, "\n");
	}

	private static String download(String url, String charset, String lineBreak) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
			StringBuilder text = new StringBuilder();
			for (String line = reader.readLine(); line != null; line = reader.readLine())
				text.append(line).append(lineBreak);
			// Drops the separator after the last line: lines "a" and "b" joined with "\n" build
			// "a\nb\n", which is cut to "a\nb". With the empty separator nothing is cut.
			if (text.length() > 0)
				text.setLength(text.length() - lineBreak.length());
			reader.close();
			return text.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null return for a status other than 200.
			if (conn != null)
				conn.disconnect();
		}
	}
}
