/*
 * Stand-in for the Mapbar SDK's com.mapbar.android.maps.GeoPoint, which can't be had: a point in
 * microdegrees. Only the members the app calls.
 */
package com.mapbar.android.maps;

public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
