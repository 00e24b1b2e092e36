/*
 * Plain stand-in for the GFAgent statistics and crash-report service, written from this app's
 * calls. Nothing is collected or sent.
 */
package com.gfan.sdk.statitistics;

import android.content.Context;

public class GFAgent {

	private GFAgent() {
	}

	public static void init(Context context) {
	}

	public static void setReportUncaughtExceptions(boolean report) {
	}
}
