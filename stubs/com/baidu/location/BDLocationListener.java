/*
 * Plain stand-in for the Baidu location SDK (a device service), written from this app's calls.
 * Receives the fixes that LocationClient hands on.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
