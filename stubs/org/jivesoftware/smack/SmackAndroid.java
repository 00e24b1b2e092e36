/*
 * Stand-in for aSmack's SmackAndroid, which no served Smack artifact holds. Smack 3.2.1 needs no
 * Android set-up, so init has nothing to do.
 */
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

	private SmackAndroid() {
	}

	public static void init(Context context) {
	}
}
