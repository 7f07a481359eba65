/*
 * Stand-in for the Mapbar SDK's com.mapbar.android.maps.OnZoomChangeListener, which can't be had:
 * told by MapView when its zoom level changes.
 */
package com.mapbar.android.maps;

public interface OnZoomChangeListener {

	void onZoomChanged(int newZoom);
}
