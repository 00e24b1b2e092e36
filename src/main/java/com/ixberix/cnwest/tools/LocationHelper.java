package com.ixberix.cnwest.tools;

import com.ixberix.cnwest.common.CommonStaticData;

/**
 * Reads the current coordinate, which is kept as "latitude,longitude" in
 * CommonStaticData.LOCATION_COORDINATE.
 */
public class LocationHelper {

	/**
	 * @return the latitude, or null when no location is known
	 */
	public static String getLatitude() {
		return getPart(0);
	}

	/**
	 * @return the longitude, or null when no location is known
	 */
	public static String getLongitude() {
		return getPart(1);
	}

	private static String getPart(int index) {
		String coordinate = CommonStaticData.LOCATION_COORDINATE;
		if (coordinate == null) {
			return null;
		}
		String[] parts = coordinate.split(",");
		if (parts.length != 2) {
			return null;
		}
		return parts[index].trim();
	}
}
