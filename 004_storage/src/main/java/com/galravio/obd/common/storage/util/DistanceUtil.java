/*
 * Gives the great-circle distance in metres between two latitude/longitude points given in
 * degrees, using the haversine formula on a sphere of EARTH_RADIUS.
 */
package com.galravio.obd.common.storage.util;

/**
 * 两经纬度点的距离
 */
public class DistanceUtil {
	private static final double EARTH_RADIUS = 6378137;	//地球半径,米

	/**
	 * 半正矢公式,返回米
	 */
	public static double GetDistance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		// Example: two points one degree of latitude apart on one meridian give a = sin²(0.5°), so
		// the result is 6378137 × π/180 ≈ 111,319.5 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}
}
