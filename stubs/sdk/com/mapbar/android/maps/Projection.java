/*
 * Stand-in for the Mapbar SDK's com.mapbar.android.maps.Projection, which can't be had: turns
 * screen pixels of a MapView into points and back, for the view's centre and zoom. A plain
 * equirectangular projection: at zoom z a pixel spans 360 / (256 * 2^z) degrees.
 */
package com.mapbar.android.maps;

import android.graphics.Point;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double degreesPerPixel() {
		return 360.0 / (256.0 * (1 << mapView.getZoomLevel()));
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint center = mapView.getMapCenter();
		double d = degreesPerPixel();
		double lat = center.getLatitudeE6() / 1E6 - (y - mapView.viewHeight() / 2.0) * d;
		double lng = center.getLongitudeE6() / 1E6 + (x - mapView.viewWidth() / 2.0) * d;
		lat = Math.max(-90, Math.min(90, lat));
		lng = Math.max(-180, Math.min(180, lng));
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint center = mapView.getMapCenter();
		double d = degreesPerPixel();
		out.x = (int) Math.round(mapView.viewWidth() / 2.0
				+ (point.getLongitudeE6() - center.getLongitudeE6()) / 1E6 / d);
		out.y = (int) Math.round(mapView.viewHeight() / 2.0
				- (point.getLatitudeE6() - center.getLatitudeE6()) / 1E6 / d);
		return out;
	}
}
