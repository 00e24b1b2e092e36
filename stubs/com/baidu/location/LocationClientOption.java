/*
 * Plain stand-in for the Baidu location SDK (a device service), written from this app's calls.
 * The coordinate type is kept but not applied (fixes stay in Android's WGS84); an address type
 * of "all" asks for the address of each fix.
 */
package com.baidu.location;

public class LocationClientOption {
	private String coorType;
	private String addrType;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	boolean wantsAddress() {
		return "all".equals(addrType);
	}
}
