/*
 * Stand-in replacement for the xUtils-2.x fork (com.cnwest.xutils), written from its callers in
 * this project. Only the request methods are kept; HttpUtils sends them.
 */
package com.cnwest.xutils.http.client;

public class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST
	}
}
