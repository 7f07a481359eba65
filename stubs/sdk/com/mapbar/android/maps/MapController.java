/*
 * Stand-in for the Mapbar SDK's com.mapbar.android.maps.MapController, which can't be had: sets
 * the centre and zoom that its MapView keeps.
 */
package com.mapbar.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	/** @return the zoom level now set (1 to 18) */
	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}
}
